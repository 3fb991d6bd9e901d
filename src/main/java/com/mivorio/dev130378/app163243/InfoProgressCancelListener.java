/*
 * Runs when the user backs out of the lookup's progress dialog, and undoes the lookup's hold on
 * Radio22129.
 */
package com.mivorio.dev130378.app163243;

import android.content.DialogInterface;

/**
 * Cancelling Radio22129's progress dialog stops the running track info lookup.
 */
final class InfoProgressCancelListener implements DialogInterface.OnCancelListener {
    final Radio22129 radio;

    InfoProgressCancelListener(Radio22129 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // A null infoTask skips everything, so nulling it here makes a second cancel do nothing.
        if (radio.infoTask != null) {
            radio.infoTask.cancel(true);
            radio.infoTask = null;
            radio.pendingTrackItem = null;
            radio.removeDialog(3);
        }
    }
}
