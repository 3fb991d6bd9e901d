package com.mivorio.dev130378.app163243;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that fits its drawable in the view and lays the user's zoom and pan over that fit.
 * Scale 1 is the fitted size. Zooming and scrolling keep the image over the view, or centred where
 * it is smaller than the view.
 */
public class ImageViewTouchBase extends ImageView {
	final Handler handler = new Handler();
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Drawable drawable = getDrawable();
		if(drawable != null) {
			// Fit and centre, e.g. 400x200 in a 200x200 view gives scale 0.5 and 50 px above and below.
			float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
			baseMatrix.setScale(scale, scale);
			baseMatrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) / 2f, (getHeight() - drawable.getIntrinsicHeight() * scale) / 2f);
			setImageMatrix(displayMatrix());
		}
	}

	private Matrix displayMatrix() {
		Matrix matrix = new Matrix(baseMatrix);
		matrix.postConcat(suppMatrix);
		return matrix;
	}

	float getScale() {
		float[] values = new float[9];
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * The offsets in left and top that bring the image back over the view: centred where it is
	 * smaller, edge to edge where it is larger.
	 */
	RectF getCenter() {
		RectF center = new RectF();
		Drawable drawable = getDrawable();
		if(drawable != null) {
			RectF rect = new RectF(0f, 0f, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			displayMatrix().mapRect(rect);
			center.left = offset(rect.left, rect.right, getWidth());
			center.top = offset(rect.top, rect.bottom, getHeight());
		}

		return center;
	}

	private static float offset(float start, float end, int size) {
		if(end - start < size) {
			return (size - (end - start)) / 2f - start;
		}
		if(start > 0f) {
			return -start;
		}
		if(end < size) {
			return size - end;
		}

		return 0f;
	}

	/** Moves the image as given, even past the view's edges; PanAnimation brings it back at its end. */
	void panBy(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
		setImageMatrix(displayMatrix());
	}

	void scrollBy(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
		RectF center = getCenter();
		panBy(center.left, center.top);
	}

	void zoomTo(float scale, float centerX, float centerY) {
		float delta = scale / getScale();
		suppMatrix.postScale(delta, delta, centerX, centerY);
		RectF center = getCenter();
		panBy(center.left, center.top);
	}

	void animateZoomTo(float scale, float centerX, float centerY, float durationMillis) {
		float startScale = getScale();
		handler.post(new ZoomAnimation(this, durationMillis, System.currentTimeMillis(), startScale, (scale - startScale) / durationMillis, centerX, centerY));
	}

	void smoothScrollBy(float dx, float dy) {
		handler.post(new PanAnimation(this, System.currentTimeMillis(), dx, dy));
	}
}
