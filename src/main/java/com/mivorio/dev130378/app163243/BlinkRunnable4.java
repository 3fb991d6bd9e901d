/*
 * Toggles the current-time view between visible and invisible on each run, using pendingRefresh as
 * the blink phase; nothing happens while that view is null.
 */
package com.mivorio.dev130378.app163243;

import android.view.View;

final class BlinkRunnable4 implements Runnable {

    final Radio5546 radio;

    BlinkRunnable4(Radio5546 radio5546) {
        this.radio = radio5546;
    }

    @Override
    public final void run() {
        boolean nextState = false;
        if (this.radio.currentTimeView != null) {
            if (this.radio.pendingRefresh) {
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // Flips the phase: true shows the view and becomes false, so the next run hides it and
            // sets it back to true.
            if (!this.radio.pendingRefresh) {
                nextState = true;
            }
            this.radio.pendingRefresh = nextState;
        }
    }
}
