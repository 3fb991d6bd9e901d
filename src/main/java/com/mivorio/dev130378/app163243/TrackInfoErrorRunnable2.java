/*
 * Removes Radio22130's dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.mivorio.dev130378.app163243;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable {
    final Radio22130 radio;

    TrackInfoErrorRunnable2(Radio22130 owner) {
        radio = owner;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio,
            R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
            .show();
    }
}
