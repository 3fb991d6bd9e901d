/*
 * Restores the track info scroll position by scrolling the given view to x 0 and the screen's
 * stored trackInfoScrollY.
 */
package com.mivorio.dev130378.app163243;

import android.widget.ScrollView;

final class Radio22135ScrollRunnable implements Runnable {
    final Radio22135 radio;
    final ScrollView view;

    Radio22135ScrollRunnable(Radio22135 radio, ScrollView scrollView) {
        this.radio = radio;
        view = scrollView;
    }

    public final void run() {
        ScrollView scrollView = view;
        int scrollX = 0;
        // Read when run rather than when created, so a posted instance uses the latest stored
        // offset.
        int scrollY = radio.trackInfoScrollY;
        scrollView.scrollTo(scrollX, scrollY);
    }
}
