package com.mivorio.dev130378.app163243;

import android.content.DialogInterface;

/**
 * Any button closes Radio22129's track info, so it is no longer shown.
 */
final class InfoOkListener implements DialogInterface.OnClickListener {
    final Radio22129 radio;

    InfoOkListener(Radio22129 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
