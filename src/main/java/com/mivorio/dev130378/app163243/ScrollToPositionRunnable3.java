/*
 * Scrolls the given ScrollView to Radio22130's trackInfoScrollY, with horizontal offset zero,
 * reading the value when it runs.
 */
package com.mivorio.dev130378.app163243;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable {
    final Radio22130 radio;
    final ScrollView scrollView;

    ScrollToPositionRunnable3(Radio22130 owner, ScrollView view) {
        radio = owner;
        scrollView = view;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
