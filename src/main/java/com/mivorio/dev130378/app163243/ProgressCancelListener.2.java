package com.mivorio.dev130378.app163243;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    private final Radio22128 radio;

    ProgressCancelListener(Radio22128 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With no loader nothing happens; otherwise the load is cancelled, the info reset and
        // dialog 3 removed.
        if (radio.trackInfoLoader != null) {
            radio.trackInfoLoader.cancel(true);
            Radio22128.prepareTrackInfoDialog(radio);
            Radio22128.resetTrackInfo(radio);
            radio.removeDialog(3);
        }
    }
}
