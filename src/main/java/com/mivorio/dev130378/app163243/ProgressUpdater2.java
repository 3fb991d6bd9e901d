/*
 * While the player plays, updates the position display once a second: writes the position to the
 * seek bar when one exists, formats it as the current-time text, and reposts
 * radio.progressUpdater. Rescheduling stops once the player is not playing.
 */
package com.mivorio.dev130378.app163243;

final class ProgressUpdater2 implements Runnable {

    final Radio5547 radio;

    ProgressUpdater2(Radio5547 radio) {
        this.radio = radio;
    }

    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int pos = radio.audioService.getPosition();
                // A position of -1 shows "0:00"; the seek bar still receives -1.
                if (pos != -1) {
                    radio.seekBar.setProgress(pos);
                    Radio5547.setCurrentTimeText(radio, Radio5547.formatTime(pos));
                } else {
                    radio.seekBar.setProgress(pos);
                    Radio5547.setCurrentTimeText(radio, "0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000);
                }
            } else {
                // Without a seek bar it reposts on timeCurrentView, which must then be non-null.
                Radio5547.refreshServiceState();
                int pos = radio.audioService.getPosition();
                if (pos != -1) {
                    Radio5547.setCurrentTimeText(radio, Radio5547.formatTime(pos));
                } else {
                    Radio5547.setCurrentTimeText(radio, "0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000);
                }
            }
        }
    }

}
