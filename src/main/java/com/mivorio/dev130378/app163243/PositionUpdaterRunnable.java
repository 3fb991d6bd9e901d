/*
 * Updates the shown playback position once, then reposts itself every 1000 ms while the service is
 * playing, so updates stop once playback stops or pauses. With a seek bar, it moves the bar and
 * the time text; without one, it syncs the player state and updates only the text.
 */
package com.mivorio.dev130378.app163243;

final class PositionUpdaterRunnable implements Runnable {
    private final Radio22128 radio;

    PositionUpdaterRunnable(Radio22128 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int currentPosition = radio.audioService.getPosition();
                // A position of -1 means none is known; the text then shows 0:00, while the seek
                // bar still receives -1.
                if (currentPosition != -1) {
                    radio.seekBar.setProgress(currentPosition);
                    String timeStr = Radio22128.formatTime(currentPosition);
                    Radio22128.setTimeText(radio, timeStr);
                } else {
                    radio.seekBar.setProgress(currentPosition);
                    Radio22128.setTimeText(radio, "0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                }
            } else {
                Radio22128.syncPlayerState();
                int currentPosition = radio.audioService.getPosition();
                if (currentPosition != -1) {
                    String timeStr = Radio22128.formatTime(currentPosition);
                    Radio22128.setTimeText(radio, timeStr);
                } else {
                    Radio22128.setTimeText(radio, "0:00");
                }

                if (radio.audioService.isPlaying()) {
                    // Without a seek bar, the repost goes through timeCurrentView, which must then
                    // be non-null.
                    radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
                }
            }
        }
    }
}
