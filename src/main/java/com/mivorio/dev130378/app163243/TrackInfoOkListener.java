/*
 * Any button click on the dialog clears showingTrackInfo, whichever button it was, so the track
 * info dialog no longer counts as shown.
 */
package com.mivorio.dev130378.app163243;

import android.content.DialogInterface;

final class TrackInfoOkListener implements DialogInterface.OnClickListener {
    private final Radio22128 radio;

    TrackInfoOkListener(Radio22128 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
