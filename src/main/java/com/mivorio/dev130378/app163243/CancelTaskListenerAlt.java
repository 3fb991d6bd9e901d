/*
 * On cancelling the loading dialog, cancels the running load task, resets the track info state and
 * removes dialog 3; if no task exists, nothing happens.
 */
package com.mivorio.dev130378.app163243;

import android.content.DialogInterface;

final class CancelTaskListenerAlt implements DialogInterface.OnCancelListener {
    private final Radio22128 radio;

    CancelTaskListenerAlt(Radio22128 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (radio.loadTask != null) {
            radio.loadTask.cancel(true);
            Radio22128.prepareTrackInfoDialog(radio);
            Radio22128.resetTrackInfo(radio);
            radio.removeDialog(3);
        }
    }
}
