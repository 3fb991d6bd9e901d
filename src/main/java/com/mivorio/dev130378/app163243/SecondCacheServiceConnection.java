/*
 * Connects Radio22131 to the audio cache service, loading this screen's own cache file on connect
 * and clearing cache state on disconnect. Both paths then reload playback settings.
 */
package com.mivorio.dev130378.app163243;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondCacheServiceConnection implements ServiceConnection {
    final Radio22131 radio;

    SecondCacheServiceConnection(Radio22131 owner) {
        radio = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioCacheService = (AudioCacheService) ((LocalBinder) service).getService();
        radio.cacheServiceBound = true;
        // Radio22130 loads a different file, so the screens' records stay apart.
        radio.audioCacheService.switchCache("Radio22131_cache.dat");
        radio.getPlaybackSettings();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.cacheServiceBound = false;
        radio.clearCacheState();
        radio.getPlaybackSettings();
    }
}
