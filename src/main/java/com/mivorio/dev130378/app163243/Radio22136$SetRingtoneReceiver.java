/*
 * Receives the RINGTONE_SET and ERROR broadcasts of SetRingtoneService for the Radio22136
 * activity, which creates and registers it in onStart and unregisters it in onStop. Both matched
 * actions lead to empty branches, so either broadcast leaves the activity and its views unchanged.
 */
package com.mivorio.dev130378.app163243;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from {@link SetRingtoneService}. 
 */
public class Radio22136$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio22136 activity;

    public Radio22136$SetRingtoneReceiver(Radio22136 activity){
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev130378.app163243.SetRingtoneService.RINGTONE_SET".equals(action)){
            // Nothing to report.
        } else if ("com.mivorio.dev130378.app163243.SetRingtoneService.ERROR".equals(action)){
            // Nothing to report.
        }
    }
}
