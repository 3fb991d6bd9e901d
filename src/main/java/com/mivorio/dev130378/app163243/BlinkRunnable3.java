package com.mivorio.dev130378.app163243;

import android.view.View;

final class BlinkRunnable3 implements Runnable {

	BlinkRunnable3(Radio22133 radio) {
		this.radio = radio;
	}

	// Toggles the visibility of the current time text on each run.
	@Override
	public final void run() {
		// With no view, nothing is toggled and the phase stays the same.
		if(radio.timeCurrentView != null) {
			// hasPendingState is the blink phase: true shows the text, and the flip below
			// alternates it on every run.
			if(radio.hasPendingState) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			radio.hasPendingState = !radio.hasPendingState;
		}
	}

	private final Radio22133 radio;
}
