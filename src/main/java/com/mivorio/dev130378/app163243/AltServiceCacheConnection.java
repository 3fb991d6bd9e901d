/*
 * Stores the bound AudioCacheService on Radio22134, sets cacheServiceBound and switches the
 * service to the Radio22134_cache.dat file; on disconnect it clears the flag and releases the
 * cache state.
 */
package com.mivorio.dev130378.app163243;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Same cache binding as ServiceCacheConnection, but for Radio22134, with the connection state
 * tracked in cacheServiceBound.
 */
final class AltServiceCacheConnection implements ServiceConnection {

	AltServiceCacheConnection(Radio22134 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// The binder must be a LocalBinder whose service is an AudioCacheService, or these casts
		// throw ClassCastException.
		radio.audioCacheService = (AudioCacheService) ((LocalBinder) service).getService();
		radio.cacheServiceBound = true;
		radio.audioCacheService.switchCache("Radio22134_cache.dat");
		Radio22134.getDefaultShuffleMode();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		radio.cacheServiceBound = false;
		Radio22134.releaseCacheState(radio);
		Radio22134.getDefaultShuffleMode();
	}

	private final Radio22134 radio;
}
