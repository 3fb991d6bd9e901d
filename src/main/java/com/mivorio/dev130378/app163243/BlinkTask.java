package com.mivorio.dev130378.app163243;

import android.view.View;

final class BlinkTask implements Runnable {
    final Radio22125 radio;

    BlinkTask(Radio22125 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        boolean visible = false;
        if (this.radio.timeCurrentView != null) {
            if (this.radio.layoutReady) {
                this.radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            // Flips the flag so a run that showed the view is followed by one that hides it, and
            // the reverse.
            if (!this.radio.layoutReady)
                visible = true;
            this.radio.layoutReady = visible;
        }
    }
}
