/*
 * When run, moves the scroll view to horizontal 0 and the vertical offset held in the screen's
 * trackInfoScrollY field.
 */
package com.mivorio.dev130378.app163243;

import android.widget.ScrollView;

final class ScrollToPositionRunnable5 implements Runnable {

    final Radio22136 radio;

    final ScrollView scrollView;

    ScrollToPositionRunnable5(Radio22136 radio22136, ScrollView scrollView) {
        this.radio = radio22136;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
