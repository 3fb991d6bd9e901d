/*
 * Holds one Radio22125 and reacts only to cancellation of the dialog it is attached to, changing
 * one field and nothing more.
 */
package com.mivorio.dev130378.app163243;

import android.content.DialogInterface;

/**
 * Cancelling the dialog clears showingTrackInfo.
 */
final class Radio22125ProgressCancelListener implements DialogInterface.OnCancelListener {
    /**
     * Set once by the constructor.
     */
    final Radio22125 radio;

    Radio22125ProgressCancelListener(Radio22125 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
