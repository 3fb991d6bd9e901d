/*
 * Receives SetRingtoneService's result broadcasts for the activity; onReceive reads the action and
 * compares it with the RINGTONE_SET and ERROR names, and neither outcome changes any state or
 * view.
 */
package com.mivorio.dev130378.app163243;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio22131$SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio22131 activity;

    public Radio22131$SetRingtoneReceiver(Radio22131 radio22131)
    {
        activity = radio22131;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (!"com.mivorio.dev130378.app163243.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev130378.app163243.SetRingtoneService.ERROR".equals(action);
        }
    }
}
