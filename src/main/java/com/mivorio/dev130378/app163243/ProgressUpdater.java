/*
 * Updates the seek bar and time text from the Radio22133 service position, posting
 * progressRunnable again after one second while the service plays, on the seek bar or else on
 * timeCurrentView.
 */
package com.mivorio.dev130378.app163243;

final class ProgressUpdater implements Runnable {

	ProgressUpdater(Radio22133 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if(radio.audioService != null) {
			if(radio.seekBar != null) {
				int i = radio.audioService.getPosition();
				// A position of -1 still sets the seek bar, but the text shows 0:00 instead of a
				// formatted time.
				if(i != -1) {
					radio.seekBar.setProgress(i);
					Radio22133.showTimeText(radio, Radio22133.formatTime(i));
				} else {
					radio.seekBar.setProgress(i);
					Radio22133.showTimeText(radio, "0:00");
				}
				// Once playback stops nothing is posted, so the one-second updates end here.
				if(radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
				}
			} else {
				Radio22133.refreshServiceState();
				int i = radio.audioService.getPosition();
				if(i != -1) {
					Radio22133.showTimeText(radio, Radio22133.formatTime(i));
				} else {
					Radio22133.showTimeText(radio, "0:00");
				}
				if(radio.audioService.isPlaying()) {
					radio.timeCurrentView.postDelayed(radio.progressRunnable, 1000L);
				}
			}
		}
	}

	private final Radio22133 radio;
}
