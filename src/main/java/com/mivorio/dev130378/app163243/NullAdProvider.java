/*
 * Stands in wherever an AdBannerBase is expected but no banner should appear; all arguments are
 * ignored.
 */
package com.mivorio.dev130378.app163243;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Never shows an ad: every readiness check returns false and both ids are 0.
 */
public final class NullAdProvider extends AdBannerBase {
	@Override
	protected final boolean isEnabled() {
		return false;
	}

	@Override
	public final boolean inflate(Activity activity) {
		return false;
	}

	@Override
	protected final boolean setupView(Activity activity, View view) {
		return false;
	}

	/**
	 * Reports failure without touching the container, whatever direction is passed.
	 */
	@Override
	public final boolean attach(Activity activity, ViewGroup container, AdContainer direction) {
		return false;
	}

	@Override
	protected final int getViewStubId() {
		return 0;
	}

	@Override
	protected final int getLayoutId() {
		return 0;
	}
}
