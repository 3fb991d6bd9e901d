/*
 * Updates the seek bar and elapsed time text from the audio service's position. It reposts
 * progressUpdater after 1000 ms only while the service reports playing.
 */
package com.mivorio.dev130378.app163243;

final class Radio22136ProgressRunnable implements Runnable {
    final Radio22136 radio;

    Radio22136ProgressRunnable(Radio22136 radio2) {
        radio = radio2;
    }

    public final void run() {
        if(radio.audioService != null) {
            if(radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // A position of -1 shows as "0:00".
                if(position != -1) {
                    radio.seekBar.setProgress(position);
                    Radio22136.showTime(radio, Radio22136.formatTime(position));
                } else {
                    radio.seekBar.setProgress(position);
                    Radio22136.showTime(radio, "0:00");
                }
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
            } else {
                // With no seek bar, the track info is reset before the time text is updated, and
                // the repost uses timeCurrentText.
                Radio22136.resetTrackInfo();
                int position = radio.audioService.getPosition();
                if(position != -1)
                    Radio22136.showTime(radio, Radio22136.formatTime(position));
                else
                    Radio22136.showTime(radio, "0:00");
                if(radio.audioService.isPlaying())
                    radio.timeCurrentText.postDelayed(radio.progressUpdater, 1000L);
            }
        }
    }
}
