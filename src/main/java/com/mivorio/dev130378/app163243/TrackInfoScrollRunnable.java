package com.mivorio.dev130378.app163243;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll of Radio22132's track info; the horizontal offset is 0.
 */
final class TrackInfoScrollRunnable implements Runnable {
    final Radio22132 radio;
    final ScrollView scrollView;

    TrackInfoScrollRunnable(Radio22132 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
