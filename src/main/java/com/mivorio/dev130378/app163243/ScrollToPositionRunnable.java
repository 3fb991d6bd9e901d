/*
 * Each run scrolls the given ScrollView to x 0 and to the y offset held in trackInfoScrollY of
 * Radio22126, read when it runs, not when it is built.
 */
package com.mivorio.dev130378.app163243;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable
{
    final Radio22126 radio;
    final ScrollView scrollView;

    ScrollToPositionRunnable(Radio22126 radio, ScrollView scrollView)
    {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
