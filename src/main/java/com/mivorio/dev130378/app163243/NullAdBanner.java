package com.mivorio.dev130378.app163243;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Does not display an ad.
 */

public final class NullAdBanner extends AdBannerBase {

    /**
     * Every query answers no and both ids are 0, so this banner never shows and takes no
     * space.
     */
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

    @Override
    public final boolean attach(Activity activity, ViewGroup parent, AdContainer container) {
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
