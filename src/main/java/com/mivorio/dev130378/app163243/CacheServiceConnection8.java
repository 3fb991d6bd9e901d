/*
 * Binds the radio screen to the audio cache service: on connect it stores the service, sets
 * cacheServiceBound and switches to the screen's own cache file; on disconnect it clears the flag
 * and the radio's cache state.
 */
package com.mivorio.dev130378.app163243;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection8 implements ServiceConnection {

    final Radio5547 radio;

    CacheServiceConnection8(Radio5547 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName arg0, IBinder arg1) {
        LocalBinder binder = (LocalBinder) arg1;
        radio.audioCacheService = (AudioCacheService) binder.getService();
        radio.cacheServiceBound = true;
        radio.audioCacheService.switchCache("Radio5547_cache.dat");
        Radio5547.getDefaultSoundType();
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        radio.cacheServiceBound = false;
        Radio5547.clearCacheState(radio);
        Radio5547.getDefaultSoundType();
    }
}
