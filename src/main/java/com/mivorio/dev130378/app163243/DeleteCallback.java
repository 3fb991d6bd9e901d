package com.mivorio.dev130378.app163243;

/** Finishes the cache's bookkeeping once FileDeleteTask has deleted a cached file. */
final class DeleteCallback {
    final AudioCacheService service;
    final String fromUri;
    final String path;

    DeleteCallback(AudioCacheService service, String fromUri, String path) {
        this.service = service;
        this.fromUri = fromUri;
        this.path = path;
    }

    // The same states deleteCachedFile sets for a file that is already gone.
    final void onDeleted() {
        service.setAvailable(fromUri, false);
        service.setStatus(fromUri, CacheItemState.READY);
        service.broadcastDeleted(fromUri, path);
    }
}
