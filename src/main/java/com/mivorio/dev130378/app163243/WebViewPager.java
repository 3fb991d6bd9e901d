package com.mivorio.dev130378.app163243;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/*
A ViewPager that asks ExtendedWebView whether its content can scroll
before paging.
*/
public class WebViewPager extends ViewPager {

	public WebViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof ExtendedWebView) {
			// The sign of dx is flipped for canScrollContent. When it returns true, the pager
			// leaves the drag to the web view.
			return ((ExtendedWebView) v).canScrollContent(-dx);
		} else {
			return super.canScroll(v, checkV, dx, x, y);
		}
	}

}
