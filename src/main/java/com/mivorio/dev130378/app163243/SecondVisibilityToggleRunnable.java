/*
 * Toggles Radio22131's time view on each run, using resumePending as the switch. True shows the
 * view, false hides it, and the flag is then inverted for the next run. Nothing happens while the
 * view is null.
 */
package com.mivorio.dev130378.app163243;

import android.view.View;

final class SecondVisibilityToggleRunnable implements Runnable {
    final Radio22131 radio;

    SecondVisibilityToggleRunnable(Radio22131 owner) {
        radio = owner;
    }

    @Override
    public void run() {
        if (radio.timeCurrentView != null) {
            if (radio.resumePending) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.resumePending = !radio.resumePending;
        }
    }
}
