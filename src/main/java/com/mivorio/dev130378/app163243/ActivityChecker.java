package com.mivorio.dev130378.app163243;

import android.app.Activity;

final class ActivityChecker {
    /** True while the activity can still take views: it is not finishing. */
    static boolean isUsable(Activity activity) {
        return !activity.isFinishing();
    }
}
