package com.mivorio.dev130378.app163243;

import android.view.View;

/**
 * Each tick flips Radio22129's time view between visible and invisible, so a paused time blinks.
 */
final class ProgressTimerListener implements Runnable {
    final Radio22129 radio;

    ProgressTimerListener(Radio22129 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            radio.currentTimeView.setVisibility(radio.canSetLocalTrackInfo ? View.VISIBLE : View.INVISIBLE);
            radio.canSetLocalTrackInfo = !radio.canSetLocalTrackInfo;
        }
    }
}
