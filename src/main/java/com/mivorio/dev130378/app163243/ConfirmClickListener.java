package com.mivorio.dev130378.app163243;

import android.content.DialogInterface;

/**
 * Any button clears showingTrackInfo, since which button was pressed is ignored.
 */
final class ConfirmClickListener implements DialogInterface.OnClickListener {
    final Radio22125 radio;

    ConfirmClickListener(Radio22125 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
