/*
 * Reconciles each playlist item's entry in the audio cache service with storage state and with the
 * audio service's playback, on an AsyncTask background thread. doInBackground reads the screen's
 * playlist, audioCacheService and audioService fields and writes availability and status through
 * the cache service. It returns whether any write happened. onPostExecute refreshes the list
 * adapter only for a true result from a task that was not cancelled.
 */
package com.mivorio.dev130378.app163243;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio22135CacheSyncTask extends AsyncTask {
    /**
     * Must be assigned before execute(), because the class has no constructor and doInBackground
     * uses this field without a null check.
     */
    Radio22135 radio;

    // Brings the cache states of the playlist items in line with playback; the result tells whether any of them changed
    protected final Object doInBackground(Object[] objects) {
        boolean changed = false;
        // Without a playlist or a bound cache service, nothing changes and the result is false.
        if(radio.playlist == null || radio.audioCacheService == null) {
            if(radio.playlist != null) {
                AudioCacheService service = radio.audioCacheService;
            }
        } else {
            // Storage is checked once per run, before any item is visited.
            boolean storageReadable = FileUtils.isExternalStorageReadable();
            boolean storageWritable = FileUtils.isExternalStorageWritable();
            if(radio.audioService != null) {
                AudioItem currentItem;
                // The screen's playlist counts as current only when the service plays this same
                // playlist. Otherwise each item is compared against an empty item instead of the
                // service's current item.
                boolean isCurrentPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                if(!isCurrentPlaylist)
                    currentItem = AudioItem.empty();
                else
                    currentItem = radio.audioService.getCurrentItem();
                int size = radio.playlist.size();
                int i = 0;
                // Cancellation is checked before each item, so an early stop keeps the writes
                // already made for earlier items.
                while(i < size) 
                    if(isCancelled()) {
                        break;
                    } else {
                        AudioItem audioItem = radio.playlist.getItem(i);
                        if(audioItem != null) {
                            String key = audioItem.getKey();
                            boolean isCurrent = audioItem.isSameItem(currentItem);
                            if(radio.audioCacheService.containsItem(key)) {
                                CacheItem cacheItem = radio.audioCacheService.getItem(key);
                                // An available entry is marked unavailable unless storage is
                                // readable and isItemInUse returns true for its key. With
                                // unreadable storage, every available entry is marked unavailable.
                                if(cacheItem.isAvailable()) {
                                    boolean inUse;
                                    if(storageReadable) {
                                        inUse = Radio22135.isItemInUse(radio, key);
                                    } else {
                                        inUse = false;
                                    }
                                    if(!inUse) {
                                        changed = true;
                                        radio.audioCacheService.setAvailable(key, false);
                                    }
                                }
                                CacheItemState cacheItemState = cacheItem.getState();
                                // A queued entry is downloaded only with writable storage and a
                                // downloadable, non-live item. That path never sets changed.
                                if(storageWritable && cacheItemState == CacheItemState.QUEUED) {
                                    if(audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream())
                                        radio.audioCacheService.download(audioItem.getKey(), false, false);
                                } else {
                                    // A playing, streaming or paused state left on any item other than
                                    // the current track is reset to STOPPED.
                                    if(cacheItemState == CacheItemState.PLAYING || cacheItemState == CacheItemState.STREAMING
                                            || cacheItemState == CacheItemState.PAUSED)
                                        if(!isCurrentPlaylist || !isCurrent) {
                                            changed = true;
                                            radio.audioCacheService.setStatus(key, CacheItemState.STOPPED);
                                        }
                                }
                            }
                            // The current track's status is rewritten from the service even when
                            // its key is not in the cache. Streaming takes precedence over
                            // playing, and changed is set on every write, so the adapter refreshes
                            // on each run while the track plays or is paused.
                            if(isCurrentPlaylist && isCurrent)
                                if(radio.audioService.isPlaying()) {
                                    if(radio.audioService.isStreaming()) {
                                        changed = true;
                                        radio.audioCacheService.setStatus(key, CacheItemState.STREAMING);
                                    } else {
                                        changed = true;
                                        radio.audioCacheService.setStatus(key, CacheItemState.PLAYING);
                                    }
                                } else if(radio.audioService.isPaused()) {
                                    changed = true;
                                    radio.audioCacheService.setStatus(key, CacheItemState.PAUSED);
                                }
                        }
                        i++;
                    }
            } else {
                // With no audio service bound, only availability is checked; no status reset or
                // download happens here.
                int size = radio.playlist.size();
                for(int i = 0; i < size; i++) {
                    if(isCancelled()) {
                        break;
                    }
                    AudioItem audioItem1 = radio.playlist.getItem(i);
                    if(audioItem1 != null) {
                        String key = audioItem1.getKey();
                        if(radio.audioCacheService.containsItem(key) && radio.audioCacheService.getItem(key).isAvailable()) {
                            boolean inUse;
                            if(storageReadable) {
                                inUse = Radio22135.isItemInUse(radio, key);
                            } else {
                                inUse = false;
                            }
                            if(!inUse) {
                                changed = true;
                                radio.audioCacheService.setAvailable(key, false);
                            }
                        }
                    }
                }
            }
        }
        // Boxed to fit the raw AsyncTask result type.
        return new Boolean(changed);
    }

    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object obj) {
        Boolean result = (Boolean)obj;
        // A cancelled task or a false result leaves the list untouched.
        if(!isCancelled() && result.booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter)radio.getListAdapter();
            if(baseAdapter != null)
                baseAdapter.notifyDataSetChanged();
        }
    }
}
