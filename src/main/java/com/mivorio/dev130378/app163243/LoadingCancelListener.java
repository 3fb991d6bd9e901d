/*
 * Undoes a track info lookup in Radio22132 when the user cancels its progress dialog.
 */
package com.mivorio.dev130378.app163243;

import android.content.DialogInterface;

/**
 * Cancelling Radio22132's progress dialog stops the running track info lookup.
 */
final class LoadingCancelListener implements DialogInterface.OnCancelListener {
    final Radio22132 radio;

    LoadingCancelListener(Radio22132 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // A null itemLoadTask skips everything, so nulling it here makes a repeated cancel do
        // nothing; removeDialog has dialog 3 built afresh next time.
        if (radio.itemLoadTask != null) {
            radio.itemLoadTask.cancel(true);
            radio.itemLoadTask = null;
            radio.pendingTrackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
