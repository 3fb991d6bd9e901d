/*
 * Removes dialog 3 and shows a long toast from the unable_to_get_track_info string.
 */
package com.mivorio.dev130378.app163243;

import android.widget.Toast;

final class TrackInfoErrorRunnable5 implements Runnable {

    final Radio5547 radio;

    TrackInfoErrorRunnable5(Radio5547 radio) {
        this.radio = radio;
    }

    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
