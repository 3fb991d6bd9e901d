package com.mivorio.dev130378.app163243;

import android.content.DialogInterface;

/**
 * Any button closes Radio22132's track info, so it is no longer shown.
 */
final class Radio22132TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Radio22132 radio;

    Radio22132TrackInfoOkListener(Radio22132 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
