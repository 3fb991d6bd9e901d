/*
 * Stores the bound AudioCacheService on Radio22133, sets audioCacheBound and switches to the
 * Radio22133_cache.dat file; on disconnect it clears the flag and releases the cache state.
 */
package com.mivorio.dev130378.app163243;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ServiceCacheConnection implements ServiceConnection {

	ServiceCacheConnection(Radio22133 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// The binder must be a LocalBinder holding an AudioCacheService, or these casts throw.
		radio.audioCacheService = (AudioCacheService) ((LocalBinder) service).getService();
		radio.audioCacheBound = true;
		radio.audioCacheService.switchCache("Radio22133_cache.dat");
		Radio22133.getDefaultShuffleMode();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		radio.audioCacheBound = false;
		Radio22133.releaseCacheState(radio);
		Radio22133.getDefaultShuffleMode();
	}

	private final Radio22133 radio;
}
