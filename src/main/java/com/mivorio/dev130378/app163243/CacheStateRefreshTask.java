/*
 * Reconciles each playlist item's cache entry with storage and playback off the UI thread. Entries
 * with no readable cache reference are marked unavailable, queued items are downloaded while
 * storage is writable, and play states follow the playback service's current item. It reads the
 * screen's playlist, its cache service (radioService) and its playback service, and returns a
 * Boolean saying whether anything changed. When something did, onPostExecute on the UI thread
 * tells the list adapter to redraw.
 */
package com.mivorio.dev130378.app163243;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Syncs the cache status of every playlist item with storage and playback state.
final class CacheStateRefreshTask extends AsyncTask<Object, Void, Object> {

    /**
     * Must be set before execute(); doInBackground dereferences it with no null check.
     */
    Radio22136 radio;

    CacheStateRefreshTask() {
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        boolean changed;
        // Both the playlist and the cache service are required. Storage state is read once per
        // run, so a change during the loop is seen only on the next run.
        if (this.radio.playlist != null && this.radio.radioService != null) {
            boolean isExternalStorageReadable = FileUtils.isExternalStorageReadable();
            boolean isExternalStorageWritable = FileUtils.isExternalStorageWritable();
            if (this.radio.audioService != null) {
                // An item counts as current only when the service holds this same playlist;
                // isCurrent is also combined with isCurrentPlaylist below, so another playlist
                // never marks an item current.
                boolean isCurrentPlaylist = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
                AudioItem currentItem = isCurrentPlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.radio.playlist.size();
                changed = false;
                // isCancelled() is checked on each step, so cancel() stops the scan midway and the
                // flag gathered so far is returned.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getKey();
                        boolean isCurrent = item.isSameItem(currentItem);
                        if (this.radio.radioService.containsItem(id)) {
                            CacheItem cacheItem = this.radio.radioService.getItem(id);
                            // A cached entry is marked unavailable when external storage cannot be
                            // read or the screen holds no cache reference for the key; for
                            // example, with storage unmounted, every available entry flips to
                            // false.
                            if (cacheItem.isAvailable() && (!isExternalStorageReadable || !Radio22136.hasCacheReference(this.radio, id))) {
                                this.radio.radioService.setAvailable(id, false);
                                changed = true;
                            }
                            CacheItemState status = cacheItem.getState();
                            // Queued items resume downloading only while storage is writable, and
                            // only if downloadable and not a live stream. This does not set changed.
                            if (isExternalStorageWritable && status == CacheItemState.QUEUED) {
                                if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                                    this.radio.radioService.download(item.getKey(), false, false);
                                }
                            } else if ((status == CacheItemState.PLAYING || status == CacheItemState.STREAMING || status == CacheItemState.PAUSED) && (!isCurrentPlaylist || !isCurrent)) {
                                // An item left PLAYING, STREAMING or PAUSED that is not the
                                // service's current item is reset to STOPPED, so stale live states
                                // from earlier tracks are cleared.
                                this.radio.radioService.setStatus(id, CacheItemState.STOPPED);
                                changed = true;
                            }
                        }
                        // While the service plays or pauses, the current item's state is rewritten
                        // on every run, so changed is true and the list refreshes each time; a
                        // stopped service leaves the item untouched.
                        if (isCurrentPlaylist && isCurrent) {
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.radioService.setStatus(id, CacheItemState.STREAMING);
                                    changed = true;
                                } else {
                                    this.radio.radioService.setStatus(id, CacheItemState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.radioService.setStatus(id, CacheItemState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without the playback service only the availability check runs, and play states
                // are not touched.
                int count = this.radio.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getKey();
                        if (this.radio.radioService.containsItem(id) && this.radio.radioService.getItem(id).isAvailable() && (!isExternalStorageReadable || !Radio22136.hasCacheReference(this.radio, id))) {
                            this.radio.radioService.setAvailable(id, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            if (this.radio.playlist != null) {
                AudioCacheService service = this.radio.radioService;
            }
            // Without a playlist or a cache service nothing is checked and false is returned, so
            // onPostExecute skips the refresh.
            changed = false;
        }
        // Boxed to fit the task's Object result type; onPostExecute unboxes it.
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        // The cast holds because every path through doInBackground returns a Boolean.
        Boolean bool = (Boolean) obj;
        // A cancelled task skips the redraw even if entries changed; updates already sent to the
        // cache service are not undone here.
        if (!isCancelled() && bool.booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter) this.radio.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
