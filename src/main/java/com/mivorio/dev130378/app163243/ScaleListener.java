/*
 * Applies pinch scaling to an ImageViewTouch, sharing currentScaleFactor, userScaled and
 * doubleTapDirection with ImageGestureListener.
 */
package com.mivorio.dev130378.app163243;

final class ScaleListener implements OnScaleListener {
	final ImageViewTouch view;

	private ScaleListener(ImageViewTouch view) {
		super();
		this.view = view;
	}

	/**
	 * The byte argument is ignored.
	 */
	ScaleListener(ImageViewTouch view, byte unused) {
		this(view);
	}

	@Override
	public final boolean onScale(float scaleFactor, float focusX, float focusY) {
		// Setting this stops later long presses from firing in ImageGestureListener.
		this.view.userScaled = true;
		float scale = this.view.currentScaleFactor * scaleFactor;
		// Current 2 times factor 1.25 gives 2.5, clamped to 2 if maxZoom is 2; the floor is 0.9.
		scale = Math.min(this.view.getMaxZoom(), Math.max(scale, 0.9f));
		this.view.zoomTo(scale, focusX, focusY);
		this.view.currentScaleFactor = Math.min(this.view.getMaxZoom(), Math.max(scale, 0.9f));
		// Resets the double-tap direction after a manual pinch.
		this.view.doubleTapDirection = 1;
		this.view.invalidate();
		return true;
	}
}
