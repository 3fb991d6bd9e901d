/*
 * Polls the Radio22127 audio service for its position, puts it on the seek bar and in the time
 * text, and reposts positionUpdater every 1000 ms while playback continues. With no seek bar,
 * refreshServiceState runs and the repost goes through timeCurrentView.
 */
package com.mivorio.dev130378.app163243;

final class ProgressUpdateRunnable2 implements Runnable {

	final Radio22127 radio;

	ProgressUpdateRunnable2(Radio22127 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int position = radio.audioService.getPosition();
				// For -1 the seek bar receives -1 unchanged, while the text falls back to 0:00.
				if (position != -1) {
					radio.seekBar.setProgress(position);
					Radio22127.setCurrentTimeText(radio,
							Radio22127.formatTime(position));
				} else {
					radio.seekBar.setProgress(position);
					Radio22127.setCurrentTimeText(radio, "0:00");
				}
				if (radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
				}
			} else {
				Radio22127.refreshServiceState();
				int position = radio.audioService.getPosition();
				if (position != -1) {
					Radio22127.setCurrentTimeText(radio,
							Radio22127.formatTime(position));
				} else {
					Radio22127.setCurrentTimeText(radio, "0:00");
				}
				if (radio.audioService.isPlaying()) {
					radio.timeCurrentView.postDelayed(radio.positionUpdater,
							1000L);
				}
			}
		}
	}
}
