package com.mivorio.dev130378.app163243;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio22125CacheServiceConnection implements ServiceConnection {
    final Radio22125 radio;

    Radio22125CacheServiceConnection(Radio22125 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        this.radio.cacheService = ((AudioCacheService) ((LocalBinder) binder).getService());
        this.radio.cacheServiceBound = true;
        // The switch runs on every connect, so a rebind points the cache at the same file again.
        this.radio.cacheService.switchCache("Radio22125_cache.dat");
        this.radio.getPlaylistMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.radio.cacheServiceBound = false;
        this.radio.onCacheServiceDisconnected();
        this.radio.getPlaylistMode();
    }
}
