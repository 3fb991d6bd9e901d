package com.mivorio.dev130378.app163243;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache entries of Radio22132's playlist in line with the storage and the player: an
 * entry whose file is gone is marked unavailable, a queued one is downloaded, and only the
 * service's current track keeps a playing, streaming or paused mark. The list is redrawn when
 * anything changed.
 */
final class Radio22132CacheSyncTask extends AsyncTask<Object, Object, Boolean> {
    Radio22132 radio;

    @Override
    protected final Boolean doInBackground(Object... params) {
        boolean changed = false;
        if (radio.playlist == null || radio.audioCacheService == null)
            return changed;
        boolean readable = FileUtils.isExternalStorageReadable();
        boolean writable = FileUtils.isExternalStorageWritable();
        AudioService service = radio.audioService;
        boolean samePlaylist = service != null && radio.playlist.isSamePlaylist(service.getPlaylist());
        AudioItem current = samePlaylist ? service.getCurrentItem() : AudioItem.empty();
        for (int i = 0; i < radio.playlist.size() && !isCancelled(); i++) {
            AudioItem item = radio.playlist.getItem(i);
            if (item == null)
                continue;
            String key = item.getKey();
            boolean isCurrent = samePlaylist && item.isSameItem(current);
            if (radio.audioCacheService.containsItem(key)) {
                CacheItem cacheItem = radio.audioCacheService.getItem(key);
                if (cacheItem.isAvailable() && !(readable && radio.isTrackCached(key))) {
                    radio.audioCacheService.setAvailable(key, false);
                    changed = true;
                }
                // Without a bound audio service only the availability is brought in line.
                CacheItemState state = cacheItem.getState();
                if (service != null && writable && state == CacheItemState.QUEUED) {
                    if (item.isDownloadable() && !item.getTrackType().isLiveStream())
                        radio.audioCacheService.download(key, false, false);
                } else if (service != null && !isCurrent && (state == CacheItemState.PLAYING || state == CacheItemState.STREAMING
                        || state == CacheItemState.PAUSED)) {
                    radio.audioCacheService.setStatus(key, CacheItemState.STOPPED);
                    changed = true;
                }
            }
            if (isCurrent && (service.isPlaying() || service.isPaused())) {
                radio.audioCacheService.setStatus(key, service.isPaused() ? CacheItemState.PAUSED
                        : service.isStreaming() ? CacheItemState.STREAMING : CacheItemState.PLAYING);
                changed = true;
            }
        }
        return changed;
    }

    @Override
    protected final void onPostExecute(Boolean changed) {
        BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
        if (!isCancelled() && changed && adapter != null)
            adapter.notifyDataSetChanged();
    }
}
