/*
 * Relays Google Mobile Ads interstitial events to an InterstitialHelper. Both load success and
 * load failure call onLoadFinished first, and failure also drops the helper's ad before calling
 * onLoadFailed. On close it drops the ad, resumes audio that was paused for the ad, clears the
 * pending context and then calls helper.onAdClosed.
 */
package com.mivorio.dev130378.app163243;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialListener extends AdListener {
    final InterstitialHelper helper;

    InterstitialListener(InterstitialHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onAdLoaded() {
        helper.onLoadFinished();
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        helper.onLoadFinished();
        helper.interstitialAd = null;
        helper.onLoadFailed();
    }

    @Override
    public final void onAdClosed() {
        helper.interstitialAd = null;
        Context context = InterstitialHelperBase.pendingContext;

        // Resume the audio that was paused while the interstitial was shown
        if (context != null && InterstitialHelperBase.audioPausedForAd) {
            InterstitialHelperBase.resumeAfterAd(context);

            if (InterstitialHelperBase.pausedAudioItem != null) {
                // With a saved item, the audio service is asked to play it if paused, and the item
                // is cleared so it is not replayed on the next close. Without one, only the
                // interruption flag is reset.
                Intent serviceIntent = new Intent("com.mivorio.dev130378.app163243.audio.action.PLAY_IF_PAUSED", null, context, AudioService.class);
                serviceIntent.putExtra("com.mivorio.dev130378.app163243.extra.AUDIO_ITEM", InterstitialHelperBase.pausedAudioItem);
                context.startService(serviceIntent);
                InterstitialHelperBase.pausedAudioItem = null;
            } else {
                InterstitialHelperBase.playbackInterrupted = false;
            }
        }
        // Cleared whether or not audio was resumed, so a later close cannot reuse this context.
        InterstitialHelperBase.pendingContext = null;
        helper.onAdClosed();
    }
}
