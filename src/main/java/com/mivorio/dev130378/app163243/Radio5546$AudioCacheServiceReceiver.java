/*
 * Keeps a Radio5546 reference for audio cache broadcasts, but onReceive ignores every intent it is
 * given and changes nothing.
 */
package com.mivorio.dev130378.app163243;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio5546$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio5546 activity;
	
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
