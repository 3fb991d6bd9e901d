/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for a Radio22126 screen, which
 * registers it in onStart and unregisters it in onStop. Both actions are matched but change
 * nothing.
 */
package com.mivorio.dev130378.app163243;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio22126$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio22126 activity;
	
	public Radio22126$SetRingtoneReceiver(Radio22126 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.mivorio.dev130378.app163243.SetRingtoneService.RINGTONE_SET".equals(action));
		else if ("com.mivorio.dev130378.app163243.SetRingtoneService.ERROR".equals(action));
	}
}
