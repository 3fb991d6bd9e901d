package com.mivorio.dev130378.app163243;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast in place of track info.
 */
final class UnableToGetInfoTask implements Runnable {
    final Radio22125 radio;

    UnableToGetInfoTask(Radio22125 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
