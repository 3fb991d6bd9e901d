/*
 * Clears the screen's showingTrackInfo flag when any button of the track info dialog is clicked.
 */
package com.mivorio.dev130378.app163243;

import android.content.DialogInterface;

final class Radio22135DialogClickListener implements DialogInterface.OnClickListener {
    final Radio22135 radio;

    Radio22135DialogClickListener(Radio22135 radio) {
        this.radio = radio;
    }

    public final void onClick(DialogInterface dialog, int button) {
        radio.showingTrackInfo = false;
    }
}
