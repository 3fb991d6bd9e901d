/*
 * When its dialog is cancelled and a fetchTask exists, cancels that task with interruption, runs
 * prepareTrackInfoDialog and clearTrackInfo, then removes dialog 3.
 */
package com.mivorio.dev130378.app163243;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener {

    final Radio22136 radio;

    CancelTaskListener2(Radio22136 radio22136) {
        this.radio = radio22136;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.radio.fetchTask != null) {
            this.radio.fetchTask.cancel(true);
            Radio22136.prepareTrackInfoDialog(this.radio);
            Radio22136.clearTrackInfo(this.radio);
            this.radio.removeDialog(3);
        }
    }
}
