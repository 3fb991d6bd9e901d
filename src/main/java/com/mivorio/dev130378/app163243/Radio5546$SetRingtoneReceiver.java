/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for a Radio5546 screen that
 * registers it in onStart. onReceive compares the action with both names but changes no state for
 * either.
 */
package com.mivorio.dev130378.app163243;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio5546$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * The owning screen, registered with this receiver in Radio5546.onStart.
     */
    final Radio5546 activity;
    
    public Radio5546$SetRingtoneReceiver(Radio5546 radio) {
        super();
        activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev130378.app163243.SetRingtoneService.RINGTONE_SET"
                .equals(action)) {
            "com.mivorio.dev130378.app163243.SetRingtoneService.ERROR"
                    .equals(action);
        }
    }
}
