package com.mivorio.dev130378.app163243;

import android.app.Activity;
import android.content.Intent;

/**
 * A pending screen launch: the activity that asks for it and the intent to start.
 */
final class ActivityRequest {
    final Activity source;
    final Intent intent;

    ActivityRequest(Activity source, Intent intent) {
        this.source = source;
        this.intent = intent;
    }
}
