package com.mivorio.dev130378.app163243;

import android.app.Activity;

/**
 * Static hooks every screen calls from its lifecycle methods, and the gate every screen launch
 * passes through.
 */
public final class ActivityLifecycleHelper {
    public static void prepareLaunch() {
    }

    public static void launch(Activity activity, ActivityRequest request) {
        activity.startActivity(request.intent);
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
        AdManager.notifyStart(activity);
    }

    public static void onResume(Activity activity) {
        AdManager.notifyResume(activity);
    }

    public static void onPause(Activity activity) {
        AdManager.notifyPause(activity);
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    /** Back on the task's root screen leaves the app. */
    public static void onBackPressed(Activity activity) {
        if (activity.isTaskRoot()) {
            AdManager.onAppExit();
        }
    }

    public static void onRestart() {
    }
}
