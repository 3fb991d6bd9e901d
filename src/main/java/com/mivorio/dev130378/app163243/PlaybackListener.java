package com.mivorio.dev130378.app163243;

import android.view.View;

final class PlaybackListener implements Runnable {
    private final Radio22128 radio;

    PlaybackListener(Radio22128 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.timeCurrentView != null) {
            if (radio.locked) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // Each run flips locked, so successive runs alternate the time view between
            // visible and invisible.
            radio.locked = !radio.locked;
        }
    }
}
