/*
 * Clears Radio22131's showingTrackInfo flag when any button of its dialog is clicked, whichever
 * button it was.
 */
package com.mivorio.dev130378.app163243;

import android.content.DialogInterface;

final class SecondResetFlagOnClickListener implements DialogInterface.OnClickListener {
    final Radio22131 radio;

    SecondResetFlagOnClickListener(Radio22131 owner) {
        radio = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
