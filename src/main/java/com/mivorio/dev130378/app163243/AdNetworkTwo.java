package com.mivorio.dev130378.app163243;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Every check returns false and both sizes are 0, so this banner never reports an ad.
 */
public final class AdNetworkTwo extends AdBannerBase {
	public AdNetworkTwo() {
		super();
	}

	// Overrides

	@Override
	public final boolean canShow(Activity activity) {
		return false;
	}

	@Override
	public final boolean show(Activity activity, ViewGroup container, AdContainer callback) {
		return false;
	}

	@Override
	protected final boolean hasAd() {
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
	@Override
	protected final boolean isViewValid(Activity activity, View ad) {
		return false;
	}
}
