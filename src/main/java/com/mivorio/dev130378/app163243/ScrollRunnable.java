/*
 * Scrolls the given scroll view to x 0 and the screen's saved trackInfoScrollY, restoring the
 * vertical position whenever it runs.
 */
package com.mivorio.dev130378.app163243;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {

    final Radio5546 radio;

    final ScrollView scrollView;

    ScrollRunnable(Radio5546 radio5546, ScrollView scrollView) {
        this.radio = radio5546;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
