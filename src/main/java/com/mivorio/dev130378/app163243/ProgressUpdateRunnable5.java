/*
 * Refreshes the playback position display once per run and re-posts the screen's progressUpdater
 * every second while the service plays. With a seek bar it moves the bar and updates the time
 * text; without one it refreshes service state first and updates only the time text.
 */
package com.mivorio.dev130378.app163243;

final class ProgressUpdateRunnable5 implements Runnable {

    final Radio5546 radio;

    ProgressUpdateRunnable5(Radio5546 radio5546) {
        this.radio = radio5546;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                // A position of -1 shows as 0:00 instead of a formatted time.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    Radio5546.setCurrentTimeText(this.radio, Radio5546.formatTime(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    Radio5546.setCurrentTimeText(this.radio, "0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    // The next tick is queued only while playing, so a pause or stop ends the
                    // chain until progressUpdater is posted again.
                    this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000L);
                }
            } else {
                Radio5546.refreshServiceState();
                int position = this.radio.audioService.getPosition();
                if (position != -1) {
                    Radio5546.setCurrentTimeText(this.radio, Radio5546.formatTime(position));
                } else {
                    Radio5546.setCurrentTimeText(this.radio, "0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    // In this branch the tick is posted on currentTimeView, the view whose text
                    // was just set.
                    this.radio.currentTimeView.postDelayed(this.radio.progressUpdater, 1000L);
                }
            }
        }
    }
}
