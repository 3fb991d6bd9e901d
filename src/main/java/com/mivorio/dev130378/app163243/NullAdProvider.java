package com.mivorio.dev130378.app163243;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Never shows an ad: every readiness check returns false and the ad size is 0 by 0.
 */
public final class NullAdProvider extends AdBannerBase {
	@Override
	protected final boolean canShowAd() {
		return false;
	}

	@Override
	public final boolean isActivityReady(Activity activity) {
		return false;
	}

	@Override
	protected final boolean isViewReady(Activity activity, View view) {
		return false;
	}

	@Override
	public final boolean shouldAttachAd(Activity activity, ViewGroup container, AnimationDirection direction) {
		return false;
	}

	@Override
	protected final int getAdWidth() {
		return 0;
	}

	@Override
	protected final int getAdHeight() {
		return 0;
	}
}
