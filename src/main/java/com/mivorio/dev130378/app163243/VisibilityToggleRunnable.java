/*
 * Toggles Radio22130's time view on each run, using forceRefresh as the switch. True shows the
 * view, false hides it, and the flag is then inverted. Nothing happens while the view is null.
 */
package com.mivorio.dev130378.app163243;

import android.view.View;

final class VisibilityToggleRunnable implements Runnable {
    final Radio22130 radio;

    VisibilityToggleRunnable(Radio22130 owner) {
        radio = owner;
    }

    @Override
    public void run() {
        if (radio.timeCurrentView != null) {
            if (radio.forceRefresh) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.forceRefresh = !radio.forceRefresh;
        }
    }
}
