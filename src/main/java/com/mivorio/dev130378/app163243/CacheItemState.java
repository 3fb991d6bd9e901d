package com.mivorio.dev130378.app163243;

/** The download or play state of a cache item. */
public enum CacheItemState {
    NONE,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    READY,
    CANCELLED,
    ERROR,
    PLAYING,
    STREAMING,
    PAUSED,
    STOPPED
}
