/*
 * Sets the radio screen's showingTrackInfo flag to false on any button click, ignoring which
 * button was pressed.
 */
package com.mivorio.dev130378.app163243;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

    final Radio5546 radio;

    DismissClickListener(Radio5546 radio5546) {
        this.radio = radio5546;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.radio.showingTrackInfo = false;
    }
}
