/*
 * start posts a TimerTick after intervalMs, and each tick runs the callback and reposts itself;
 * stop removes the pending tick. The running flag keeps repeated start calls from queuing extra
 * ticks.
 */
package com.mivorio.dev130378.app163243;

import android.os.Handler;

/** Runs a callback repeatedly at a fixed interval. */
public final class ProgressTimer {
    Handler handler;
    int intervalMs = 500;
    Runnable callback;
    Runnable ticker;
    private boolean running;
    public ProgressTimer(Runnable callback) {
    	if(callback != null) {
	        this.callback = callback;
	        this.ticker = new TimerTick(this);
    	}
        this.handler = new Handler();
    }

    public final void start() {
    	if(!this.running) {
	        this.handler.postDelayed(this.ticker, this.intervalMs);
	        this.running = true;
    	}
    }

    public final void stop() {
    	this.handler.removeCallbacks(this.ticker);
        this.running = false;
    }
}
