/*
 * Clears Radio22131's showingTrackInfo flag when its dialog is cancelled, so the info no longer
 * counts as shown.
 */
package com.mivorio.dev130378.app163243;

import android.content.DialogInterface;

final class SecondResetFlagOnCancelListener implements DialogInterface.OnCancelListener {
    final Radio22131 radio;

    SecondResetFlagOnCancelListener(Radio22131 owner) {
        radio = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
