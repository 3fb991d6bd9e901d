package com.mivorio.dev130378.app163243;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache broadcasts; every action is ignored, so no state changes.
 */
public class Radio5547$AudioCacheServiceReceiver extends BroadcastReceiver
  {
  /*
   * Fields
   */

  Radio5547 activity;

  @Override
  public void onReceive(Context context, Intent intent)
    {
      // Cache broadcasts need no handling in this activity.
    }
  }
