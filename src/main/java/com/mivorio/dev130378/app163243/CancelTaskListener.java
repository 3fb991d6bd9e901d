/*
 * On dialog cancel, cancels the running track info task if there is one, then saves and clears the
 * track info state and removes dialog 3.
 */
package com.mivorio.dev130378.app163243;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {

	CancelTaskListener(Radio22133 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if(radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			Radio22133.saveTrackInfoState(radio);
			Radio22133.clearTrackInfo(radio);
			radio.removeDialog(3);
		}
	}

	private final Radio22133 radio;
}
