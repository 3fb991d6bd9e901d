package com.google.android.gms.ads;

/**
 * Stand-in for the Google ads AdListener (ads are not rebuilt): only the callbacks that
 * InterstitialListener overrides, each doing nothing.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
