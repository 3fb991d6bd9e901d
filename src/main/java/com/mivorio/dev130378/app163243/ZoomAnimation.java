/*
 * Animates an ImageViewTouchBase's zoom around a fixed centre by reposting itself on the view's
 * handler until the duration has passed.
 */
package com.mivorio.dev130378.app163243;

final class ZoomAnimation implements Runnable {
	final ImageViewTouchBase view;
	final float durationMillis;
	final long startTime;
	final float startScale;
	/**
	 * Scale change per millisecond, not in total.
	 */
	final float scaleDelta;
	final float centerX;
	final float centerY;

	ZoomAnimation(ImageViewTouchBase view, float durationMillis, long startTime, float startScale, float scaleDelta, float centerX, float centerY) {
		super();
		this.view = view;
		this.durationMillis = durationMillis;
		this.startTime = startTime;
		this.startScale = startScale;
		this.scaleDelta = scaleDelta;
		this.centerX = centerX;
		this.centerY = centerY;
	}

	@Override
	public final void run() {
		// Elapsed time is capped so the last frame lands exactly at startScale + scaleDelta ×
		// durationMillis.
		float elapsed = Math.min(this.durationMillis, ((float)(System.currentTimeMillis() - this.startTime)));
		// Start 1, delta 0.005 and duration 200 end at scale 2; halfway, at 100 ms, the scale is
		// 1.5.
		this.view.zoomTo(this.startScale + this.scaleDelta * elapsed, this.centerX, this.centerY);
		// The frame that reaches the cap is not reposted, ending the animation.
		if(elapsed < this.durationMillis) {
			this.view.handler.post(this);
		}
	}
}
