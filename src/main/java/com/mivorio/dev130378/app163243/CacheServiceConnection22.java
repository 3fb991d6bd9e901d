/*
 * Does the same binding work for Radio22127. The connect callback keeps the cache service, sets
 * cacheServiceBound and selects Radio22127_cache.dat, a different file name from the one
 * Radio22126 uses. The disconnect callback unsets the flag and calls clearCacheState.
 */
package com.mivorio.dev130378.app163243;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection22 implements ServiceConnection {

  final Radio22127 radio;
  
  CacheServiceConnection22(Radio22127 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name,
      IBinder binder) {
    this.radio.audioCacheService = ((AudioCacheService) ((LocalBinder) binder)
        .getService());
    this.radio.cacheServiceBound = true;
    this.radio.audioCacheService.switchCache("Radio22127_cache.dat");
    Radio22127.getDefaultSoundType();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    this.radio.cacheServiceBound = false;
    Radio22127.clearCacheState(this.radio);
    Radio22127.getDefaultSoundType();
  }
}
