/*
 * Removes dialog 3 and shows a long toast saying track info could not be loaded.
 */
package com.mivorio.dev130378.app163243;

import android.widget.Toast;

final class Radio22135TrackInfoErrorRunnable implements Runnable {
    final Radio22135 radio;

    Radio22135TrackInfoErrorRunnable(Radio22135 radio2) {
        this.radio = radio2;
    }

    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
