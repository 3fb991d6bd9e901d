/*
 * Runs when the progress dialog is cancelled. It cancels trackInfoTask with cancel(true), prepares
 * the info dialog, hides progress and removes dialog 3.
 */
package com.mivorio.dev130378.app163243;

import android.content.DialogInterface;

final class Radio22135TaskCancelListener implements DialogInterface.OnCancelListener {
    final Radio22135 radio;

    Radio22135TaskCancelListener(Radio22135 radio) {
        this.radio = radio;
    }

    public final void onCancel(DialogInterface dialog) {
        // Without a stored task, the cancel does nothing at all.
        if(radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            Radio22135.prepareInfoDialog(radio);
            Radio22135.hideProgress(radio);
            radio.removeDialog(3);
        }
    }
}
