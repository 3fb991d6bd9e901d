/*
 * A broadcast receiver whose onReceive ignores every intent it gets, so a delivery changes nothing
 * on the screen.
 */
package com.mivorio.dev130378.app163243;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio22128$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio22128 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
