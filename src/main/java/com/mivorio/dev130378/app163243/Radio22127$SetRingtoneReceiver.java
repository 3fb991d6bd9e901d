/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts and matches the action
 * against each, taking no further step for either; it keeps the Radio22127 screen given to its
 * constructor.
 */
package com.mivorio.dev130378.app163243;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio22127$SetRingtoneReceiver extends BroadcastReceiver {
@Override
public void onReceive(Context context, Intent intent) {
	final String intentAction = intent.getAction();
	if ("com.mivorio.dev130378.app163243.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {
	} else if ("com.mivorio.dev130378.app163243.SetRingtoneService.ERROR".equals(intentAction)) {
	}
}

public Radio22127$SetRingtoneReceiver(Radio22127 audioactivity) {
	super();
	activity = audioactivity;
}

final Radio22127 activity;
}
