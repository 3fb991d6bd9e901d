/*
 * Restores the given ScrollView to the radio's trackInfoScrollY offset with horizontal position 0,
 * reading the offset when run rather than when built.
 */
package com.mivorio.dev130378.app163243;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {

    final Radio5547 radio;
    final ScrollView scrollView;

    ScrollRunnable2(Radio5547 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
