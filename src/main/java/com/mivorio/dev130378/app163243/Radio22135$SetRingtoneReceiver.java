/*
 * Listens for the ringtone service's success and error broadcasts for the Radio22135 screen; both
 * actions are matched and then ignored, so neither changes the screen.
 */
package com.mivorio.dev130378.app163243;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio22135$SetRingtoneReceiver extends BroadcastReceiver {
  final Radio22135 activity;

  public Radio22135$SetRingtoneReceiver(final Radio22135 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(final Context context, final Intent intent) {
    final String action = intent.getAction();

    if ("com.mivorio.dev130378.app163243.SetRingtoneService.RINGTONE_SET".equals(action)) {
      // Nothing is shown when a ringtone has been set.
    }
    else if ("com.mivorio.dev130378.app163243.SetRingtoneService.ERROR".equals(action)) {
      // Errors are not shown.
    }
  }
}
