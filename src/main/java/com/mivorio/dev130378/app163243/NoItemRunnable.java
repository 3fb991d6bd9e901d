/*
 * Closes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.mivorio.dev130378.app163243;

import android.widget.Toast;

final class NoItemRunnable implements Runnable {
    private final Radio22128 radio;

    NoItemRunnable(Radio22128 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
