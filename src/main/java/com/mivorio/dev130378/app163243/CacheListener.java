package com.mivorio.dev130378.app163243;

/** Told when a cache item's state changes. */
public interface CacheListener {
    void onCacheStatusChanged(String fromUri, CacheItemState state);
}
