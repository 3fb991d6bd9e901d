package com.mivorio.dev130378.app163243;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Unlike the other receivers, this one has no constructor taking the activity.
 */
public class Radio22131$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio22131 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // cache broadcasts cause no change in this activity
    }
}
