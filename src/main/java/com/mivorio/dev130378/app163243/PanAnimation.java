/*
 * Pans an ImageViewTouchBase toward a target offset over 500 ms by reposting itself on the view's
 * handler, then recentres the image once the time is up.
 */
package com.mivorio.dev130378.app163243;

import android.graphics.RectF;

final class PanAnimation implements Runnable {
	final ImageViewTouchBase view;
	final float duration;
	final long startTime;
	final float targetX;
	final float targetY;
	float lastX;
	float lastY;

	PanAnimation(ImageViewTouchBase view, long startTime, float targetX, float targetY) {
		super();
		this.view = view;
		// Fixed duration in milliseconds; elapsed time is capped to it.
		this.duration = 500f;
		this.startTime = startTime;
		this.targetX = targetX;
		this.targetY = targetY;
		this.lastX = 0f;
		this.lastY = 0f;
	}

	@Override
	public final void run() {
		long now = System.currentTimeMillis();
		float elapsed = Math.min(this.duration, ((float)(now - this.startTime)));
		float currentX = Easing.interpolate(elapsed, this.targetX, this.duration);
		float currentY = Easing.interpolate(elapsed, this.targetY, this.duration);
		// Moves only by the change since the last frame, so the total pan equals the latest eased
		// value; e.g. eased x of 40 then 55 pans by 15.
		this.view.panBy(currentX - this.lastX, currentY - this.lastY);
		this.lastX = currentX;
		this.lastY = currentY;
		// Reposts until 500 ms have passed; the frame that reaches the cap is the last.
		if(elapsed < this.duration) {
			this.view.handler.post(this);
		}
		else {
			// Any offset left by the pan is scrolled away so the image ends centred.
			RectF center = this.view.getCenter();
			if(center.left != 0f || center.top != 0f) {
				this.view.scrollBy(center.left, center.top);
			}
		}
	}
}
