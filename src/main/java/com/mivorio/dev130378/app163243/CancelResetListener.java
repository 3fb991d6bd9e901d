/*
 * Resets showingTrackInfo on the given Radio22133 to false when the dialog it is attached to is
 * cancelled.
 */
package com.mivorio.dev130378.app163243;

import android.content.DialogInterface;

final class CancelResetListener implements DialogInterface.OnCancelListener {

	CancelResetListener(Radio22133 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}

	private final Radio22133 radio;
}
