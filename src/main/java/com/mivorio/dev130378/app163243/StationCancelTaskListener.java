/*
 * When the loading dialog is cancelled and a track info loader exists, cancels the loader,
 * prepares and clears the track info state, and removes dialog 3; otherwise nothing happens.
 */
package com.mivorio.dev130378.app163243;

import android.content.DialogInterface;

final class StationCancelTaskListener implements DialogInterface.OnCancelListener {
    private final Radio22127 radio;

    StationCancelTaskListener(Radio22127 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (radio.trackInfoLoader != null) {
            radio.trackInfoLoader.cancel(true);
            Radio22127.prepareTrackInfo(radio);
            Radio22127.clearTrackInfo(radio);
            radio.removeDialog(3);
        }
    }
}
