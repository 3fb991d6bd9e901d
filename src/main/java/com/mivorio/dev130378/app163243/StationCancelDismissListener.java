/*
 * When the dialog is cancelled, clears the activity's showingTrackInfo flag, so the track info
 * dialog no longer counts as shown.
 */
package com.mivorio.dev130378.app163243;

import android.content.DialogInterface;

final class StationCancelDismissListener implements DialogInterface.OnCancelListener {
    private final Radio22127 radio;

    StationCancelDismissListener(Radio22127 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
