/*
 * Removes dialog 3 from the radio screen and shows the unable-to-get-track-info message as a long
 * toast.
 */
package com.mivorio.dev130378.app163243;

import android.widget.Toast;

final class TrackInfoErrorToast2 implements Runnable {

    final Radio5546 radio;

    TrackInfoErrorToast2(Radio5546 radio5546) {
        this.radio = radio5546;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
