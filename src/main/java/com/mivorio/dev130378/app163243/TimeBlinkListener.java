package com.mivorio.dev130378.app163243;

import android.view.View;

/**
 * Each tick flips Radio22132's time view between visible and invisible, so a paused time blinks.
 */
final class TimeBlinkListener implements Runnable {
    final Radio22132 radio;

    TimeBlinkListener(Radio22132 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.timeCurrentView != null) {
            radio.timeCurrentView.setVisibility(radio.dialogShown ? View.VISIBLE : View.INVISIBLE);
            radio.dialogShown = !radio.dialogShown;
        }
    }
}
