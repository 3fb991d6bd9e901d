package com.mivorio.dev130378.app163243;

final class ProgressUpdateTask implements Runnable {
    final Radio22125 radio;

    ProgressUpdateTask(Radio22125 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null)
            if (this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                // A position of -1 shows 0:00, though the seek bar still receives -1 as given.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText(Radio22125.formatTime(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying())
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
            } else {
                // Without a seek bar only the time text changes, and the repost goes through
                // timeCurrentView instead, which must then be non-null.
                Radio22125.getLogTag();
                int position = this.radio.audioService.getPosition();
                if (position != -1) {
                    this.radio.setTimeText(Radio22125.formatTime(position));
                } else {
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying())
                    this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000L);
            }
    }
}
