/*
 * Runnable that removes dialog 3 and then shows a long toast with the unable_to_get_track_info
 * message on Radio22134.
 */
package com.mivorio.dev130378.app163243;

import android.widget.Toast;

final class AltMetadataErrorToast implements Runnable {

	AltMetadataErrorToast(Radio22134 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	private final Radio22134 radio;
}
