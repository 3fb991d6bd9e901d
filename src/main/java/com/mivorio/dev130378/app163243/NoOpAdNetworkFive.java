/*
 * Banner network stub built on AdBannerBase that does nothing. inflate, setupView and attach all
 * report false, isEnabled is false, and both the ViewStub and layout ids are 0. AdManager keeps
 * one in its admobNetwork slot and forwards lifecycle calls to it.
 */
package com.mivorio.dev130378.app163243;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpAdNetworkFive extends AdBannerBase {
    public NoOpAdNetworkFive() {
    }

    @Override
    public boolean inflate(Activity activity) {
        return false;
    }

    @Override
    protected boolean setupView(Activity activity, View view) {
        return false;
    }

    @Override
    public boolean attach(Activity activity, ViewGroup root, AdContainer adContainer) {
        return false;
    }

    @Override
    protected int getViewStubId() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected boolean isEnabled() {
        return false;
    }
}
