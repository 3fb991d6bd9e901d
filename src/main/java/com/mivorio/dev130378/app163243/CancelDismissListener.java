/*
 * Clears the radio's showingTrackInfo flag when its dialog is cancelled, for example by the back
 * button.
 */
package com.mivorio.dev130378.app163243;

import android.content.DialogInterface;

final class CancelDismissListener implements DialogInterface.OnCancelListener {

    final Radio5547 radio;

    CancelDismissListener(Radio5547 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface arg0) {
        radio.showingTrackInfo = false;
    }

}
