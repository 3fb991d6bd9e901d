/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string over
 * Radio22126.
 */
package com.mivorio.dev130378.app163243;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	final Radio22126 radio;

	TrackInfoErrorRunnable(Radio22126 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
				.show();
	}
}
