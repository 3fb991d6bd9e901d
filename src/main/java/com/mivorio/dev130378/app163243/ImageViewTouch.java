package com.mivorio.dev130378.app163243;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The zoomable image view. A double tap doubles the scale up to getMaxZoom and then goes back to 1,
 * a pinch scales between 0.9 and getMaxZoom, and a drag or fling pans a zoomed image within its
 * bounds (ImageGestureListener, ScaleListener).
 */
public class ImageViewTouch extends ImageViewTouchBase {
	float currentScaleFactor = 1f;
	boolean userScaled = false;
	int doubleTapDirection = 1;
	final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		final OnScaleListener scaleListener = new ScaleListener(this, (byte) 0);
		// Android's detector measures the pinch and hands each step on to the ScaleListener.
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				return scaleListener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
			}
		});
		gestureDetector = new GestureDetector(context, new ImageGestureListener(this));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	float getMaxZoom() {
		return 4f;
	}

	/**
	 * Doubles the scale until it reaches maxZoom, then goes back to 1: 1, 2, 4, 1 with maxZoom 4.
	 * doubleTapDirection is -1 while the next step is the way back.
	 */
	float nextDoubleTapScale(float scale, float maxZoom) {
		if(doubleTapDirection != 1) {
			doubleTapDirection = 1;
			return 1f;
		}
		if(scale * 2f >= maxZoom) {
			doubleTapDirection = -1;
			return maxZoom;
		}

		return scale * 2f;
	}

	/** Called after a long press has gone to the view's long-click listener; nothing more listens. */
	static void notifyLongPress() {
	}
}
