package com.mivorio.dev130378.app163243;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnCancelListener {
    final Radio22125 radio;

    DownloadCancelListener(Radio22125 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no track info task set, cancelling does nothing, leaving dialog 3 and the progress
        // indicator as they are.
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            this.radio.savePlaylistState();
            this.radio.hideRefreshProgress();
            this.radio.removeDialog(3);
        }
    }
}
