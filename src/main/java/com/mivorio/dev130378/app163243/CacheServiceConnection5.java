/*
 * Connects Radio22130 to the audio cache service. It loads this screen's own cache file on connect
 * and clears the screen's cache state on disconnect, and both paths then reload playback settings.
 */
package com.mivorio.dev130378.app163243;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps Radio22130's cache-service reference and its cacheServiceBound flag in step with the binding.
 */
final class CacheServiceConnection5 implements ServiceConnection {
    final Radio22130 radio;

    CacheServiceConnection5(Radio22130 owner) {
        radio = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioCacheService = (AudioCacheService) ((LocalBinder) service).getService();
        radio.cacheServiceBound = true;
        // Radio22131 loads a different file, so the two screens keep separate cache records.
        radio.audioCacheService.switchCache("Radio22130_cache.dat");
        radio.getPlaybackSettings();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.cacheServiceBound = false;
        radio.clearCacheState();
        radio.getPlaybackSettings();
    }
}
