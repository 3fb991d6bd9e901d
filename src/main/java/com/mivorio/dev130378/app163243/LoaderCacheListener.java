/*
 * Forwards each cache status change seen by the loader receiver to its service, first as a
 * broadcast and then to the service's own listener when one is set.
 */
package com.mivorio.dev130378.app163243;

final class LoaderCacheListener implements CacheListener {
	final AudioCacheService$AudioCacheLoaderReceiver receiver;
	
	LoaderCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}
	
	@Override
	public final void onCacheStatusChanged(String fileUrl, CacheItemState state) {
		this.receiver.service.broadcastStatusChange(fileUrl, state);
		if(this.receiver.service.listener != null) {
			this.receiver.service.listener.onCacheStatusChanged(fileUrl, state);
		}
	}
	
}
