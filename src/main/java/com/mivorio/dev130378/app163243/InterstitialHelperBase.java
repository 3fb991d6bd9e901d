package com.mivorio.dev130378.app163243;

import android.content.Context;
import android.os.Parcelable;

/**
 * State shared while an interstitial is on screen: the context it was shown from and the audio it
 * paused.
 */
class InterstitialHelperBase {
    static Context pendingContext;
    static boolean audioPausedForAd;
    static boolean playbackInterrupted;
    static Parcelable pausedAudioItem;

    /** Ends the pause that the ad made; the caller restarts the audio. */
    static void resumeAfterAd(Context context) {
        audioPausedForAd = false;
    }
}
