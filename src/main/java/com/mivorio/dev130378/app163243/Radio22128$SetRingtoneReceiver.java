/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts, which the screen registers
 * for in onStart, and takes no action for either of them or for any other intent.
 */
package com.mivorio.dev130378.app163243;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio22128$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * The screen that created and registered this receiver.
     */
    final Radio22128 radio;

    public Radio22128$SetRingtoneReceiver(Radio22128 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev130378.app163243.SetRingtoneService.RINGTONE_SET".equals(action)) {
            if (!"com.mivorio.dev130378.app163243.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }
}
