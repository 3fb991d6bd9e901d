package com.mivorio.dev130378.app163243;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from {@link AudioCacheService}.
 */
public class Radio22136$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio22136 activity;

	/**
	 * Every broadcast is ignored whatever its action, and activity is not assigned in this class.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
        // Nothing to do for cache broadcasts.
	}
}
