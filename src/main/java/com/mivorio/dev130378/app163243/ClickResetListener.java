/*
 * Resets showingTrackInfo on the given Radio22133 to false when a button of its dialog is clicked.
 */
package com.mivorio.dev130378.app163243;

import android.content.DialogInterface;

final class ClickResetListener implements DialogInterface.OnClickListener {

	ClickResetListener(Radio22133 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}

	private final Radio22133 radio;
}
