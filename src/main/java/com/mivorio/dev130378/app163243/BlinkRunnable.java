package com.mivorio.dev130378.app163243;

final class BlinkRunnable implements Runnable {

  final Radio22126 radio;
  
  BlinkRunnable(Radio22126 radio) {
    this.radio = radio;
  }
  
  @Override
  public final void run() {
    if (this.radio.currentTimeView != null) {
      // Each run flips the time view between VISIBLE (0) and INVISIBLE (4).
      if (this.radio.headerActionEnabled) {
        this.radio.currentTimeView.setVisibility(0);
      } else {
        this.radio.currentTimeView.setVisibility(4);
      }
      this.radio.headerActionEnabled = !this.radio.headerActionEnabled;
    }
  }
}
