/*
 * Tracks the cache service binding for Radio22129: connecting stores the service, marks it bound
 * and selects the screen's cache file; disconnecting undoes both.
 */
package com.mivorio.dev130378.app163243;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio cache service for Radio22129 and points it at this screen's own cache file.
 */
final class Radio22129CacheServiceConnection implements ServiceConnection {
    final Radio22129 radio;

    Radio22129CacheServiceConnection(Radio22129 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.cacheService = (AudioCacheService) ((LocalBinder) binder).getService();
        radio.cacheServiceBound = true;
        // Runs on each connect, so a rebind selects this file again.
        radio.cacheService.switchCache("Radio22129_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheServiceBound = false;
        // The flag and the field are both cleared, so either can be tested for a lost service.
        radio.cacheService = null;
    }
}
