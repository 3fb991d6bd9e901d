/*
 * Scrolls the given scroll view to x 0 and the vertical offset saved in the activity's scrollY
 * field, restoring an earlier scroll position.
 */
package com.mivorio.dev130378.app163243;

import android.widget.ScrollView;

final class ScrollToBottomRunnable implements Runnable {
    private final Radio22128 radio;
    private final ScrollView scrollView;

    ScrollToBottomRunnable(Radio22128 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, radio.scrollY);
    }
}
