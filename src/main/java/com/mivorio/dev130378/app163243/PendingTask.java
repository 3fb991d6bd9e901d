package com.mivorio.dev130378.app163243;

/**
 * The audio cache: per source URI, a cached file path, its download state and progress, and
 * whether the file is available. AudioCacheMap holds it; AudioCacheService delegates to its map.
 */
public interface PendingTask {
    boolean containsItem(String fromUri);

    String getCacheDirectory();

    boolean isCached(String fromUri);

    CacheItemState getStatus(String fromUri);

    CacheItem getItem(String fromUri);

    String getTempPath(String fromUri);

    String createFilePath(String fromUri);

    String getFilePath(String fromUri);

    void setItem(String fromUri, int progress, CacheItemState status);

    void setStatus(String fromUri, CacheItemState status);

    void setFilePath(String fromUri, String filePath);

    void setProgress(String fromUri, int progress);

    void setAvailable(String fromUri, boolean available);

    void setListener(CacheListener listener);
}
