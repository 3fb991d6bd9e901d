package com.mivorio.dev130378.app163243;

import android.content.DialogInterface;

/**
 * Cancelling Radio22129's track info dialog marks it as no longer shown.
 */
final class InfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio22129 radio;

    InfoCancelListener(Radio22129 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
