package com.mivorio.dev130378.app163243;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Banner network that does nothing. initialize, isViewReady and loadAd report false, isEnabled is
 * false, and height and type are 0.
 */
public final class NoOpAdNetworkTwo extends AdBannerBase {
    public NoOpAdNetworkTwo() {
    }

    @Override
    public boolean initialize(Activity activity) {
        return false;
    }

    @Override
    protected boolean isViewReady(Activity activity, View view) {
        return false;
    }

    @Override
    public boolean loadAd(Activity activity, ViewGroup root, AdContainer adContainer) {
        return false;
    }

    @Override
    protected int getMinHeight() {
        return 0;
    }

    @Override
    protected int getNetworkType() {
        return 0;
    }

    @Override
    protected boolean isEnabled() {
        return false;
    }
}
