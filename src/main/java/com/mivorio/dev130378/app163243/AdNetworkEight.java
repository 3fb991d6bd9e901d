package com.mivorio.dev130378.app163243;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inert stand-in for an ad network (ads are not rebuilt): every check returns false and both
 * ids are 0, so this banner never reports an ad.
 */
public final class AdNetworkEight extends AdBannerBase {
	public AdNetworkEight() {
		super();
	}

	// Overrides

	@Override
	public final boolean inflate(Activity activity) {
		return false;
	}

	@Override
	public final boolean attach(Activity activity, ViewGroup container, AdContainer callback) {
		return false;
	}

	@Override
	protected final boolean isEnabled() {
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
	@Override
	protected final boolean setupView(Activity activity, View ad) {
		return false;
	}
}
