package com.mivorio.dev130378.app163243;

/**
 * Shows the service's position in Radio22132's seek bar and time, and runs again a second later
 * while the service plays.
 */
final class Radio22132ProgressUpdater implements Runnable {
    final Radio22132 radio;

    Radio22132ProgressUpdater(Radio22132 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            int position = radio.audioService.getPosition();
            // A position of -1 means none is known; the time then reads 0:00.
            if (radio.seekBar != null)
                radio.seekBar.setProgress(position);
            radio.setCurrentTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
            if (radio.audioService.isPlaying())
                (radio.seekBar != null ? radio.seekBar : radio.timeCurrentView).postDelayed(radio.progressUpdater, 1000L);
        }
    }
}
