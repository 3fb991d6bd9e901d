/*
 * When its dialog is cancelled, cancels Radio22131's track-info task with interruption, resets and
 * clears the track-info fields and removes dialog 3.
 */
package com.mivorio.dev130378.app163243;

import android.content.DialogInterface;

final class SecondCancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
    final Radio22131 radio;

    SecondCancelTaskOnCancelListener(Radio22131 owner) {
        radio = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // If no task exists, cancelling does nothing.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.resetTrackInfoFields();
            radio.clearTrackInfo();
            radio.removeDialog(3);
        }
    }
}
