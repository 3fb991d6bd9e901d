/*
 * Tracks the binding to the audio cache service for the radio screen. On connect it stores the
 * service, marks it bound and switches it to this screen's cache file. On disconnect it clears the
 * flag and releases the cache state.
 */
package com.mivorio.dev130378.app163243;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {

    final Radio5546 radio;

    CacheServiceConnection7(Radio5546 radio5546) {
        this.radio = radio5546;
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.radio.cacheServiceBound = false;
        Radio5546.releaseCacheState(this.radio);
        Radio5546.getStateFileName();
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.radio.audioCacheService = (AudioCacheService) ((LocalBinder) iBinder).getService();
        this.radio.cacheServiceBound = true;
        this.radio.audioCacheService.switchCache("Radio5546_cache.dat");
        Radio5546.getStateFileName();
    }
}
