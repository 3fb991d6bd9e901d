/*
 * Resets showingTrackInfo to false on the radio screen when the dialog is cancelled, for example
 * by the back key.
 */
package com.mivorio.dev130378.app163243;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {

    final Radio5546 radio;

    DismissCancelListener(Radio5546 radio5546) {
        this.radio = radio5546;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.radio.showingTrackInfo = false;
    }
}
