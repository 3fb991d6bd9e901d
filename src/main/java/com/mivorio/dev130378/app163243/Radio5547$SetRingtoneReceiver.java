/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for its Radio5547 activity,
 * which registers it in onStart and unregisters it in onStop. It reads the action and changes
 * neither the activity nor the screen.
 */
package com.mivorio.dev130378.app163243;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio5547$SetRingtoneReceiver extends BroadcastReceiver
  {
  /*
   * Fields
   */

  final Radio5547 activity;

  /*
   * Constructor
   */

  public Radio5547$SetRingtoneReceiver(Radio5547 activity)
    {
      this.activity = activity;
    }

  /*
   * Event Handlers
   */

  @Override
  public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();

      // Results of setting a ringtone need no further handling here.
      if (!"com.mivorio.dev130378.app163243.SetRingtoneService.RINGTONE_SET".equals(action))
        {
          "com.mivorio.dev130378.app163243.SetRingtoneService.ERROR".equals(action);
        }
    }
  }
