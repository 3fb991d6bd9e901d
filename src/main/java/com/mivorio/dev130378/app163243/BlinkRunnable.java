/*
 * Each run toggles the current-time view between visible and invisible, flipping
 * headerActionEnabled to remember the next state; nothing happens while the view is null.
 */
package com.mivorio.dev130378.app163243;

import android.view.View;

final class BlinkRunnable implements Runnable {

  final Radio22126 radio;
  
  BlinkRunnable(Radio22126 radio) {
    this.radio = radio;
  }
  
  @Override
  public final void run() {
    if (this.radio.currentTimeView != null) {
      if (this.radio.headerActionEnabled) {
        this.radio.currentTimeView.setVisibility(View.VISIBLE);
      } else {
        this.radio.currentTimeView.setVisibility(View.INVISIBLE);
      }
      this.radio.headerActionEnabled = !this.radio.headerActionEnabled;
    }
  }
}
