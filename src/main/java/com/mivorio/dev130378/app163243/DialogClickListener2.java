/*
 * Clears showingTrackInfo on the screen when any dialog button is clicked, whichever button index
 * arrives.
 */
package com.mivorio.dev130378.app163243;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener {

    final Radio22136 radio;

    DialogClickListener2(Radio22136 radio22136) {
        this.radio = radio22136;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.radio.showingTrackInfo = false;
    }
}
