/*
 * Tracks the cache service binding for Radio22132: connecting stores the service, marks it bound
 * and selects the screen's cache file; disconnecting undoes both.
 */
package com.mivorio.dev130378.app163243;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio cache service for Radio22132 and points it at this screen's own cache file.
 */
final class Radio22132CacheServiceConnection implements ServiceConnection {
    final Radio22132 radio;

    Radio22132CacheServiceConnection(Radio22132 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioCacheService = (AudioCacheService) ((LocalBinder) binder).getService();
        radio.cacheServiceBound = true;
        // Runs on each connect, so a rebind selects this file again.
        radio.audioCacheService.switchCache("Radio22132_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheServiceBound = false;
        // With the field null, Radio22132CacheSyncTask returns early instead of calling a lost
        // service.
        radio.audioCacheService = null;
    }
}
