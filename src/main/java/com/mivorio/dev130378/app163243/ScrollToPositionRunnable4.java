/*
 * Scrolls the given ScrollView to x 0 and the offset stored in Radio22133.trackInfoScrollY each
 * time it runs.
 */
package com.mivorio.dev130378.app163243;

import android.widget.ScrollView;

final class ScrollToPositionRunnable4 implements Runnable {

	ScrollToPositionRunnable4(Radio22133 radio, ScrollView scrollview) {
		this.radio = radio;
		this.scrollView = scrollview;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}

	private final Radio22133 radio;
	private final ScrollView scrollView;
}
