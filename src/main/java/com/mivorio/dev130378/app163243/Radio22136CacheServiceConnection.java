/*
 * Stores the bound cache service in the screen's radioService field and switches it to this
 * screen's own cache file. Disconnecting clears the bound flag and calls onCacheDisconnected.
 */
package com.mivorio.dev130378.app163243;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio22136CacheServiceConnection implements ServiceConnection {
    final Radio22136 radio;

    Radio22136CacheServiceConnection(Radio22136 radio2) {
        radio = radio2;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        radio.radioService = (AudioCacheService)((LocalBinder)iBinder).getService();
        radio.cacheServiceBound = true;
        // Later cache reads and writes for this screen go to this file.
        radio.radioService.switchCache("Radio22136_cache.dat");
        Radio22136.getPlaylistKey();
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        // The flag is cleared before onCacheDisconnected runs.
        radio.cacheServiceBound = false;
        Radio22136.onCacheDisconnected(radio);
        Radio22136.getPlaylistKey();
    }
}
