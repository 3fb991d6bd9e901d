package com.mivorio.dev130378.app163243;

import android.widget.Toast;

/**
 * With no item to look up, Radio22129 drops its progress dialog and says the info is unavailable.
 */
final class Radio22129NoItemRunnable implements Runnable {
    final Radio22129 radio;

    Radio22129NoItemRunnable(Radio22129 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
