package com.mivorio.dev130378.app163243;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that tells WebViewPager whether its content can still scroll sideways.
 */
public class ExtendedWebView extends WebView {

	public ExtendedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** A negative direction asks about scrolling towards the left, as View.canScrollHorizontally does. */
	public boolean canScrollContent(int direction) {
		return canScrollHorizontally(direction);
	}

}
