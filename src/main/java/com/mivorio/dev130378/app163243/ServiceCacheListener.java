package com.mivorio.dev130378.app163243;

/** The service's own map listener; does what LoaderCacheListener does for a loaded map. */
final class ServiceCacheListener implements CacheListener {
    final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public final void onCacheStatusChanged(String fromUri, CacheItemState state) {
        this.service.broadcastStatusChange(fromUri, state);
        if (this.service.listener != null) {
            this.service.listener.onCacheStatusChanged(fromUri, state);
        }
    }
}
