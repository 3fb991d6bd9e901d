package com.mivorio.dev130378.app163243;

import android.content.DialogInterface;

/**
 * Cancelling Radio22132's track info dialog marks it as no longer shown.
 */
final class Radio22132TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio22132 radio;

    Radio22132TrackInfoCancelListener(Radio22132 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
