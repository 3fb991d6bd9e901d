/*
 * A broadcast receiver holding a Radio22135 reference whose onReceive does nothing with any intent
 * it gets.
 */
package com.mivorio.dev130378.app163243;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio22135$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio22135 activity;

  @Override
  public void onReceive(final Context context, final Intent intent) {
  }
}
