/*
 * On cancel of its dialog, cancels a running trackInfoTask with interruption, calls
 * prepareTrackInfoDialog and clearTrackInfo, and removes dialog 3; with no task it does nothing.
 */
package com.mivorio.dev130378.app163243;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements DialogInterface.OnCancelListener {

    final Radio5546 radio;

    CancelTaskDialogListener(Radio5546 radio5546) {
        this.radio = radio5546;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            Radio5546.prepareTrackInfoDialog(this.radio);
            Radio5546.clearTrackInfo(this.radio);
            this.radio.removeDialog(3);
        }
    }
}
