/*
 * A broadcast receiver for cache broadcasts whose onReceive ignores every intent it gets, while
 * holding a field for the Radio22127 screen.
 */
package com.mivorio.dev130378.app163243;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio22127$AudioCacheServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here.
    }

    Radio22127 activity;
}
