/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts on behalf of the radio
 * activity, which registers it in onStart and unregisters it in onStop; comparing the action
 * changes no state.
 */
package com.mivorio.dev130378.app163243;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio22134$SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio22134 radio;

    public Radio22134$SetRingtoneReceiver(final Radio22134 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (!"com.mivorio.dev130378.app163243.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev130378.app163243.SetRingtoneService.ERROR".equals(action);
        }
    }
}
