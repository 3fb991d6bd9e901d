/*
 * Runs one ProgressTimer tick: it calls the callback, then reposts itself after intervalMs; with
 * no callback the chain ends.
 */
package com.mivorio.dev130378.app163243;

final class TimerTick implements Runnable {
	final ProgressTimer timer;
	
	TimerTick(ProgressTimer timer) {
		this.timer = timer;
	} 
	
    @Override
    public final void run() {
        if(this.timer.callback != null) {
            this.timer.callback.run();
            this.timer.handler.postDelayed(this.timer.ticker, this.timer.intervalMs);
        }
    }
}
