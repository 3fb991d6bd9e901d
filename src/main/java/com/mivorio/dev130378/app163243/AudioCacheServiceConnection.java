/*
 * Connects the activity to the audio cache service: on connect it stores the service, sets the
 * bound flag, switches the cache to a fixed save file and reapplies the playback mode; on
 * disconnect it clears the flag and cache state.
 */
package com.mivorio.dev130378.app163243;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection implements ServiceConnection {
    private final Radio22128 radio;

    AudioCacheServiceConnection(Radio22128 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a LocalBinder whose service is an AudioCacheService, or the casts
        // throw ClassCastException.
        radio.cacheService = (AudioCacheService) ((LocalBinder) service).getService();
        radio.cacheServiceBound = true;

        String saveFile = "Radio22128_cache.dat";
        radio.cacheService.switchCache(saveFile);
        Radio22128.applyPlaybackMode();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.cacheServiceBound = false;
        Radio22128.resetCacheState(radio);

        Radio22128.applyPlaybackMode();
    }
}
