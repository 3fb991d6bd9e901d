package com.mivorio.dev130378.app163243;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Does not display an ad.
 */

public final class NullAdBanner extends AdBannerBase {

    /**
     * Every query answers no and both height limits are 0, so this banner never shows and takes no
     * space.
     */
    @Override
    protected final boolean isBannerEnabled() {
        return false;
    }

    @Override
    public final boolean isAvailable(Activity paramActivity) {
        return false;
    }

    @Override
    protected final boolean isViewReady(Activity paramActivity, View paramView) {
        return false;
    }

    @Override
    public final boolean showInto(Activity paramActivity, ViewGroup paramViewGroup, AdContainer paramAdContainer) {
        return false;
    }

    @Override
    protected final int getMinHeight() {
        return 0;
    }

    @Override
    protected final int getMaxHeight() {
        return 0;
    }

}
