/*
 * A broadcast receiver tied to the radio activity through its radio field; onReceive only reads
 * that field into a local.
 */
package com.mivorio.dev130378.app163243;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio22134$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio22134 radio;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Cache broadcasts need no handling in this activity.
        final Radio22134 radio = this.radio;
    }
}
