/*
 * Scrolls the given scroll view to x 0 and the vertical offset saved in the activity's
 * trackInfoScrollY field, restoring the track info dialog's scroll position.
 */
package com.mivorio.dev130378.app163243;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
    private final Radio22127 radio;
    private final ScrollView scrollView;

    ScrollToPositionRunnable2(Radio22127 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
