package com.mivorio.dev130378.app163243;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache entries of Radio22129's playlist in line with the storage and the player: an
 * entry whose file is gone is marked unavailable, a queued one is downloaded, and only the
 * service's current track keeps a playing, streaming or paused mark. The list is redrawn when
 * anything changed.
 */
final class BackgroundTask extends AsyncTask<Object, Object, Boolean> {
    Radio22129 radio;

    @Override
    protected final Boolean doInBackground(Object... params) {
        boolean changed = false;
        if (radio.playlist == null || radio.cacheService == null)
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
            if (radio.cacheService.containsItem(key)) {
                CacheItem cacheItem = radio.cacheService.getItem(key);
                if (cacheItem.isAvailable() && !(readable && radio.isCachedLocally(key))) {
                    radio.cacheService.setAvailable(key, false);
                    changed = true;
                }
                // Without a bound audio service only the availability is brought in line.
                CacheItemState state = cacheItem.getState();
                if (service != null && writable && state == CacheItemState.QUEUED) {
                    if (item.isDownloadable() && !item.getTrackType().isLiveStream())
                        radio.cacheService.download(key, false, false);
                } else if (service != null && !isCurrent && (state == CacheItemState.PLAYING || state == CacheItemState.STREAMING
                        || state == CacheItemState.PAUSED)) {
                    radio.cacheService.setStatus(key, CacheItemState.STOPPED);
                    changed = true;
                }
            }
            if (isCurrent && (service.isPlaying() || service.isPaused())) {
                radio.cacheService.setStatus(key, service.isPaused() ? CacheItemState.PAUSED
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
