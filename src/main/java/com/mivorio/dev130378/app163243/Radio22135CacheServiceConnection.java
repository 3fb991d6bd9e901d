/*
 * Records the bound cache service on the screen and points it at this screen's own cache file. On
 * disconnect, it clears the bound flag and calls onCacheDisconnected.
 */
package com.mivorio.dev130378.app163243;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio22135CacheServiceConnection implements ServiceConnection {
    final Radio22135 radio;

    Radio22135CacheServiceConnection(Radio22135 radio2) {
        radio = radio2;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        radio.audioCacheService = (AudioCacheService)((LocalBinder)iBinder).getService();
        radio.cacheServiceBound = true;
        // Switching right after binding means later cache calls read and write the file named for
        // this screen.
        radio.audioCacheService.switchCache("Radio22135_cache.dat");
        Radio22135.getPlaylistKey();
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        radio.cacheServiceBound = false;
        // The flag is cleared first, so onCacheDisconnected already sees the service as unbound.
        Radio22135.onCacheDisconnected(radio);
        Radio22135.getPlaylistKey();
    }
}
