/*
 * Tracks AudioService's connection to the cache service: connecting stores the service instance
 * and sets cacheBound, and disconnecting clears both.
 */
package com.mivorio.dev130378.app163243;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
	final AudioService service;
	
	CacheServiceConnection(AudioService service) {
		this.service = service;
	}
	
	/**
	 * The cast throws ClassCastException if the bound service hands back a binder that is not a
	 * LocalBinder.
	 */
	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder) {
		// We've bound to the cache service, cast the IBinder and get the service instance
		this.service.cacheService = (AudioCacheService) ((LocalBinder)binder).getService();
		this.service.cacheBound = true;
	}

    @Override
	public final void onServiceDisconnected(ComponentName arg0) {
        this.service.cacheBound = false;
        this.service.cacheService = null;
	}
}
