package com.mivorio.dev130378.app163243;

import android.widget.ScrollView;

/**
 * Scrolls to the saved trackInfoScrollY, always with x at 0.
 */
final class ScrollToTask implements Runnable {
    final Radio22125 radio;
    final ScrollView scrollView;

    ScrollToTask(Radio22125 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
