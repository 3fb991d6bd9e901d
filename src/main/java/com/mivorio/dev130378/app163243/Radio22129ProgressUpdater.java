package com.mivorio.dev130378.app163243;

/**
 * Shows the service's position in Radio22129's seek bar and time, and runs again a second later
 * while the service plays.
 */
final class Radio22129ProgressUpdater implements Runnable {
    final Radio22129 radio;

    Radio22129ProgressUpdater(Radio22129 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            int position = radio.audioService.getPosition();
            // A position of -1 means none is known; the time then reads 0:00.
            if (radio.seekBar != null)
                radio.seekBar.setProgress(position);
            radio.setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
            if (radio.audioService.isPlaying())
                (radio.seekBar != null ? radio.seekBar : radio.currentTimeView).postDelayed(radio.progressUpdater, 1000L);
        }
    }
}
