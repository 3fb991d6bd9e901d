/*
 * Clears the screen's showingTrackInfo flag when the track info dialog is cancelled, for example
 * with the back key.
 */
package com.mivorio.dev130378.app163243;

import android.content.DialogInterface;

final class Radio22135DialogCancelListener implements DialogInterface.OnCancelListener {
    final Radio22135 radio;

    Radio22135DialogCancelListener(Radio22135 radio2) {
        this.radio = radio2;
    }

    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
