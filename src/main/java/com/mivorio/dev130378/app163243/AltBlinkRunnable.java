package com.mivorio.dev130378.app163243;

import android.view.View;

final class AltBlinkRunnable implements Runnable {

	AltBlinkRunnable(Radio22134 radio) {
		this.radio = radio;
	}

	// Toggles the visibility of the current time text on each run.
	@Override
	public final void run() {
		// With no view, nothing is toggled and the phase stays the same.
		if(radio.timeCurrentView != null) {
			// keepPlaylistOnStop serves as the blink phase: true shows the text, and it is flipped
			// on every run.
			if(radio.keepPlaylistOnStop) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			radio.keepPlaylistOnStop = !radio.keepPlaylistOnStop;
		}
	}

	private final Radio22134 radio;
}
