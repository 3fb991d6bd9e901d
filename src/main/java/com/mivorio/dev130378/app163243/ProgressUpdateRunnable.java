/*
 * Updates the Radio22126 playback position on each run and, while the service plays, posts
 * positionUpdater again after 1000 ms, giving a one-second polling loop that ends when playback
 * stops. The progress bar, if present, and the time text both follow the service's position.
 * Without a bar, the service state is refreshed first and the loop is posted from the time view
 * instead.
 */
package com.mivorio.dev130378.app163243;

final class ProgressUpdateRunnable implements Runnable {

  final Radio22126 radio;
  
  ProgressUpdateRunnable(Radio22126 radio) {
    this.radio = radio;
  }
  
  @Override
  public final void run() {
    if (this.radio.audioService != null) {
      if (this.radio.progressBar != null) {
        int position = this.radio.audioService.getPosition();
        // A position of -1 is still passed to the bar, but the text shows 0:00 instead of a
        // formatted time.
        if (position != -1) {
          this.radio.progressBar.setProgress(position);
          Radio22126.setCurrentTimeText(this.radio, Radio22126.formatTime(position));
        } else {
          this.radio.progressBar.setProgress(position);
          Radio22126.setCurrentTimeText(this.radio, "0:00");
        }
        if (this.radio.audioService.isPlaying()) {
          this.radio.progressBar.postDelayed(this.radio.positionUpdater, 1000L);
        }
      } else {
        Radio22126.refreshServiceState();
        int position = this.radio.audioService.getPosition();
        if (position != -1) {
          Radio22126.setCurrentTimeText(this.radio, Radio22126.formatTime(position));
        } else {
          Radio22126.setCurrentTimeText(this.radio, "0:00");
        }
        if (this.radio.audioService.isPlaying()) {
          this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, 1000L);
        }
      }
    }
  }
}
