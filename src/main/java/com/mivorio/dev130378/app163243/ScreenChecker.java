/*
 * Classifies a screen as a tablet by its configured size bucket.
 */
package com.mivorio.dev130378.app163243;

import android.app.Activity;
import android.content.res.Configuration;

final class ScreenChecker {
    /** True on large and extra-large screens. */
    static boolean isTablet(Activity activity) {
        int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // The size constants ascend, so this matches both LARGE and XLARGE.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
