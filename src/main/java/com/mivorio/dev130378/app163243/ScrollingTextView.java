package com.mivorio.dev130378.app163243;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/* <p>
A TextView that always reports itself as focused, so that its marquee
keeps scrolling. Focus losses are not passed on to TextView, only
focus gains.
*/
public class ScrollingTextView extends TextView {

	public ScrollingTextView(Context context) {
		super(context);
	}

	public ScrollingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollingTextView(Context context, AttributeSet attrs, int i) {
		super(context, attrs, i);
	}

	/**
	 * Reporting focus at all times keeps TextView's marquee scrolling.
	 */
	@Override
	public boolean isFocused() {

		// always focused, so the marquee runs

		return true;
	}

	/**
	 * Focus losses are dropped, so TextView never sees itself as unfocused.
	 */
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		// do nothing when focus is lost
		if (gainFocus) {
			super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// do nothing when the window loses focus, only pass on when it gains focus again
		if (hasFocus) {
			super.onWindowFocusChanged(hasFocus);
		}
	}
}
