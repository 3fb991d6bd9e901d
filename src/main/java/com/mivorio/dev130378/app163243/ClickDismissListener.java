/*
 * Clears the radio's showingTrackInfo flag whenever any button of its dialog is clicked, whatever
 * the which value.
 */
package com.mivorio.dev130378.app163243;

import android.content.DialogInterface;

final class ClickDismissListener implements DialogInterface.OnClickListener {

    final Radio5547 radio;

    ClickDismissListener(Radio5547 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }

}
