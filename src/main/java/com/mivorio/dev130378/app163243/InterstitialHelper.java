package com.mivorio.dev130378.app163243;

/**
 * Holds the interstitial ad and hears its events. Ads are not rebuilt: nothing loads an
 * interstitial, and its events change nothing here.
 */
final class InterstitialHelper extends InterstitialHelperBase {
    Object interstitialAd;

    void onLoadFinished() {
    }

    void onLoadFailed() {
    }

    void onAdClosed() {
    }
}
