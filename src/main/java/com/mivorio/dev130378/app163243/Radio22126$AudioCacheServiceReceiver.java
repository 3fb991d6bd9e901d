/*
 * A broadcast receiver holding a Radio22126 reference; its onReceive takes no action on any
 * broadcast.
 */
package com.mivorio.dev130378.app163243;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio22126$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio22126 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
