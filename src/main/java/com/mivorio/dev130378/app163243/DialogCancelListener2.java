/*
 * Clears the screen's showingTrackInfo flag when the dialog is cancelled, so later checks of that
 * flag see the track info as closed.
 */
package com.mivorio.dev130378.app163243;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {

    final Radio22136 radio;

    DialogCancelListener2(Radio22136 radio22136) {
        this.radio = radio22136;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.radio.showingTrackInfo = false;
    }
}
