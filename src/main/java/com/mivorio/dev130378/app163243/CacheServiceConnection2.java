/*
 * Binds Radio22126 to the audio cache service. On connect it stores the service, sets
 * audioCacheBound and switches the service to this screen's cache file. On disconnect it clears
 * the flag and the activity's cache state through clearCacheState.
 */
package com.mivorio.dev130378.app163243;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {

  final Radio22126 radio;
  
  CacheServiceConnection2(Radio22126 radio) {
    this.radio = radio;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name,
      IBinder binder) {
    this.radio.audioCacheService = ((AudioCacheService) ((LocalBinder) binder)
        .getService());
    this.radio.audioCacheBound = true;
    this.radio.audioCacheService.switchCache("Radio22126_cache.dat");
    Radio22126.getDefaultSoundType();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    this.radio.audioCacheBound = false;
    Radio22126.clearCacheState(this.radio);
    Radio22126.getDefaultSoundType();
  }
}
