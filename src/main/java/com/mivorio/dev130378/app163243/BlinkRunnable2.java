/*
 * Each run shows or hides timeCurrentView according to mediaPending, then inverts that flag, so
 * successive runs make the view blink.
 */
package com.mivorio.dev130378.app163243;

import android.view.View;

final class BlinkRunnable2 implements Runnable {

	final Radio22127 radio;

	BlinkRunnable2(Radio22127 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.timeCurrentView != null) {
			if (radio.mediaPending) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			radio.mediaPending = !radio.mediaPending;
		}
	}
}
