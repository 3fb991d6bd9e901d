/*
 * Each run shows the current-time view if pendingStart is set, else hides it, then flips the flag,
 * so repeated runs blink it; a null view is skipped.
 */
package com.mivorio.dev130378.app163243;

import android.view.View;

final class BlinkRunnable5 implements Runnable {

    final Radio5547 radio;

    BlinkRunnable5(Radio5547 radio) {
        this.radio = radio;
    }

    public final void run() {
        if (radio.timeCurrentView != null) {
            if (radio.pendingStart) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.pendingStart = !radio.pendingStart;
        }
    }

}
