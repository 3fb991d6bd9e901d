/*
 * Makes the current time text blink: each run sets visibility from the shared autoPlay flag and
 * then flips that flag.
 */
package com.mivorio.dev130378.app163243;

import android.view.View;

final class Radio22136BlinkRunnable implements Runnable {
    final Radio22136 radio;

    Radio22136BlinkRunnable(Radio22136 radio2) {
        radio = radio2;
    }

    // Toggles the visibility of the current time view on each run
    public final void run() {
        if(radio.timeCurrentText != null) {
            if(radio.autoPlay)
                radio.timeCurrentText.setVisibility(View.VISIBLE);
            else
                radio.timeCurrentText.setVisibility(View.INVISIBLE);
            // For example, a false flag hides the text now and shows it on the next run.
            radio.autoPlay = !radio.autoPlay;
        }
    }
}
