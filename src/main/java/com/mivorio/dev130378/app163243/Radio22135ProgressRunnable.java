/*
 * Updates the seek bar and the elapsed time text from the audio service's position. It reposts
 * positionUpdater one second later only while the service reports playing, so the repeats end once
 * playback stops.
 */
package com.mivorio.dev130378.app163243;

final class Radio22135ProgressRunnable implements Runnable {
    final Radio22135 radio;

    Radio22135ProgressRunnable(Radio22135 radio2) {
        radio = radio2;
    }

    public final void run() {
        if(radio.audioService != null) {
            if(radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // A position of -1 shows as "0:00" instead of a formatted time.
                if(position != -1) {
                    radio.seekBar.setProgress(position);
                    Radio22135.showTime(radio, Radio22135.formatTime(position));
                } else {
                    radio.seekBar.setProgress(position);
                    Radio22135.showTime(radio, "0:00");
                }
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
            } else {
                // Without a seek bar, the track info is reset before the time text is set, and the
                // repost goes through currentTimeView instead.
                Radio22135.resetTrackInfo();
                int position = radio.audioService.getPosition();
                if(position != -1)
                    Radio22135.showTime(radio, Radio22135.formatTime(position));
                else
                    Radio22135.showTime(radio, "0:00");
                if(radio.audioService.isPlaying())
                    radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
            }
        }
    }
}
