package com.mivorio.dev130378.app163243;

import android.app.Activity;

/**
 * The hook each screen calls once it is created, after ActivityLifecycleHelper.onCreate. Nothing
 * in the app needs a screen's creation recorded, so it records nothing.
 */
public final class ActivityTracker {
    public static void track(Activity activity) {
    }
}
