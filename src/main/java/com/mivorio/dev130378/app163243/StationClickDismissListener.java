/*
 * Any button click on the dialog, whichever button it was, clears showingTrackInfo, so the track
 * info dialog no longer counts as shown.
 */
package com.mivorio.dev130378.app163243;

import android.content.DialogInterface;

final class StationClickDismissListener implements DialogInterface.OnClickListener {
    private final Radio22127 radio;

    StationClickDismissListener(Radio22127 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
