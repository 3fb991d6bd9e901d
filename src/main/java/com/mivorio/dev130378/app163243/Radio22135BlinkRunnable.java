/*
 * Makes the current time view blink: each run flips the shared infoPending flag and sets the
 * view's visibility from the flag's previous value.
 */
package com.mivorio.dev130378.app163243;

import android.view.View;

final class Radio22135BlinkRunnable implements Runnable {
    final Radio22135 radio;

    Radio22135BlinkRunnable(Radio22135 radio2) {
        radio = radio2;
    }

    // Toggles the visibility of the current time view on each run
    public final void run() {
        if(radio.currentTimeView != null) {
            if(radio.infoPending)
                radio.currentTimeView.setVisibility(View.VISIBLE);
            else
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            // The flag is flipped after use, so a start value of false gives invisible, then
            // visible, and so on.
            radio.infoPending = !radio.infoPending;
        }
    }
}
