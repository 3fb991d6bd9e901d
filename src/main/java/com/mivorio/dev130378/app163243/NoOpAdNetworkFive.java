package com.mivorio.dev130378.app163243;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpAdNetworkFive extends AdBannerBase {
    public NoOpAdNetworkFive() {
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
