/*
 * Turns taps, flings, scrolls and long presses on an ImageViewTouch into zoom, pan and click
 * actions. It reads and writes the view's currentScaleFactor, userScaled and scaleDetector, which
 * ScaleListener also updates, so pinch gestures suppress long presses and block flings and scrolls
 * while in progress.
 */
package com.mivorio.dev130378.app163243;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class ImageGestureListener extends GestureDetector.SimpleOnGestureListener {
	final ImageViewTouch view;

	ImageGestureListener(ImageViewTouch view) {
		super();
		this.view = view;
	}

	@Override
	public final boolean onDoubleTap(MotionEvent event) {
		float scale = this.view.getScale();
		// The view picks the next zoom step from the current scale and the maximum.
		float targetScale = this.view.nextDoubleTapScale(scale, this.view.getMaxZoom());
		// Clamps to [0.9, maxZoom]: a target of 0.5 becomes 0.9 and 5 becomes 3 when maxZoom is 3;
		// if maxZoom is below 0.9, maxZoom wins.
		this.view.currentScaleFactor = Math.min(this.view.getMaxZoom(), Math.max(targetScale, 0.9f));
		this.view.animateZoomTo(this.view.currentScaleFactor, event.getX(), event.getY(), 200f);
		this.view.invalidate();
		return super.onDoubleTap(event);
	}

	@Override
	public final boolean onFling(MotionEvent first, MotionEvent second, float velocityX, float velocityY) {
		boolean handled = false;
		// Multi-pointer flings are ignored so they don't fight a pinch.
		if(first.getPointerCount() <= 1) {
			if(second.getPointerCount() > 1) {
			}
			else {
				if(!this.view.scaleDetector.isInProgress()) {
					// Scrolls by a third of the velocity, e.g. 900 px/s becomes 300.
					this.view.smoothScrollBy(velocityX / 3f, velocityY / 3f);
					this.view.invalidate();
					handled = super.onFling(first, second, velocityX, velocityY);
				}
			}
		}

		return handled;
	}

	@Override
	public final void onLongPress(MotionEvent event) {
		super.onLongPress(event);
		// Once the user has pinched, long presses no longer fire.
		if(!this.view.userScaled) {
			this.view.performLongClick();
			ImageViewTouch.notifyLongPress();
		}

		return;
	}

	@Override
	public final boolean onScroll(MotionEvent first, MotionEvent second, float distanceX, float distanceY) {
		boolean handled = false;
		if(first != null && second != null && first.getPointerCount() <= 1 && second.getPointerCount() <= 1 && !this.view.scaleDetector.isInProgress()) {
			// At scale 1 nothing scrolls and the event is reported unhandled.
			if(this.view.getScale() != 1f) {
				// GestureDetector distances are the previous position minus the current one, so
				// negating them moves the image with the finger.
				this.view.scrollBy(-distanceX, -distanceY);
				this.view.invalidate();
				handled = super.onScroll(first, second, distanceX, distanceY);
			}
		}

		return handled;
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent event) {
		boolean handled = true;
		// A click listener that handles the tap makes this return true; otherwise the base
		// listener decides.
		if(!this.view.performClick()) {
			handled = super.onSingleTapConfirmed(event);
		}

		return handled;
	}
}
