/*
 * Shows Radio22131's playback position once, then reposts radio.positionUpdater one second later
 * while the service plays. When playback stops, the repost stops. It posts on the seek bar when
 * there is one, otherwise on the time view.
 */
package com.mivorio.dev130378.app163243;

final class SecondProgressUpdateRunnable implements Runnable {
    final Radio22131 radio;

    SecondProgressUpdateRunnable(Radio22131 owner) {
        radio = owner;
    }

    @Override
    public void run() {
        if (radio.audioService == null) {
            return;
        }
        if (radio.seekBar != null) {
            int currentPos = radio.audioService.getPosition();
            // A position of -1 shows "0:00", yet the seek bar still receives -1.
            if (currentPos != -1) {
                radio.seekBar.setProgress(currentPos);
                radio.setCurrentTime(radio.formatTime(currentPos));
            } else {
                radio.seekBar.setProgress(currentPos);
                radio.setCurrentTime("0:00");
            }
            if (radio.audioService.isPlaying()) {
                radio.seekBar
                    .postDelayed(radio.positionUpdater, 1000);
            }
        } else {
            // Without a seek bar, playback state is synced before the time is set.
            radio.syncPlaybackState();
            int currentPos = radio.audioService.getPosition();
            if (currentPos != -1) {
                radio.setCurrentTime(radio.formatTime(currentPos));
            } else {
                radio.setCurrentTime("0:00");
            }
            if (radio.audioService.isPlaying()) {
                radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000);
            }
        }
    }
}
