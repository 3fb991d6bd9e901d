package com.mivorio.dev130378.app163243;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll of Radio22129's track info; the horizontal offset is 0.
 */
final class Radio22129ScrollToBottomRunnable implements Runnable {
    final Radio22129 radio;
    final ScrollView scrollView;

    Radio22129ScrollToBottomRunnable(Radio22129 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
