package com.mivorio.dev130378.app163243;

import android.widget.Toast;

/**
 * With no item to look up, Radio22132 drops its progress dialog and says the info is unavailable.
 */
final class NoTrackRunnable implements Runnable {
    final Radio22132 radio;

    NoTrackRunnable(Radio22132 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
