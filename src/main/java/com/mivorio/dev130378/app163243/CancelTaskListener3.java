/*
 * When its dialog is cancelled while a load task exists, cancels that task with interruption,
 * resets track-info state and removes dialog 3; with no task it does nothing.
 */
package com.mivorio.dev130378.app163243;

import android.content.DialogInterface;

final class CancelTaskListener3 implements DialogInterface.OnCancelListener {

    final Radio5547 radio;

    CancelTaskListener3(Radio5547 radio) {
        this.radio = radio;
    }

    public void onCancel(DialogInterface dialog) {
        if (radio.loadTask != null) {
            radio.loadTask.cancel(true);
            Radio5547.prepareTrackInfo(radio);
            Radio5547.clearTrackInfo(radio);
            radio.removeDialog(3);
        }
    }

}
