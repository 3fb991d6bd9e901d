/*
 * Runs off the main thread to reconcile the cache entry of every item in the radio's playlist with
 * storage and with the player, then refreshes the list once on the main thread if any entry
 * changed. The radio's playlist and audioCacheService must be set, or the task returns false at
 * once. With a player bound it also queues downloads and sets each item's play status; without one
 * it only revalidates availability. The Boolean result is what onPostExecute reads.
 */
package com.mivorio.dev130378.app163243;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with the files and the player; result is whether anything changed
final class CacheSyncTask
        extends AsyncTask<Object, Integer, Object> {
    /**
     * Set by the caller before execute; both the background and the post-execute steps read it.
     */
    Radio5547 radio;

    protected final Object doInBackground(Object[] params) {
        if ((this.radio.playlist == null) || (this.radio.audioCacheService == null)) {
            return new Boolean(false);
        }
        // Storage readability and writability are sampled once per run, so a change during the
        // loop is not seen until the next run.
        boolean r = FileUtils.isExternalStorageReadable();
        boolean w = FileUtils.isExternalStorageWritable();
        boolean currentlyPlaying = false;
        boolean changed = false;

        if (this.radio.audioService != null) {
            // currentlyPlaying is true only when the service holds this same playlist; otherwise
            // playingItem is the empty item, and matchesPlaying compares against that.
            currentlyPlaying = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
            AudioItem playingItem;
            if (currentlyPlaying) {
                playingItem = this.radio.audioService.getCurrentItem();
            } else {
                playingItem = AudioItem.empty();
            }
            int numItems = this.radio.playlist.size();
            for (int i = 0; i < numItems; i++) {
                // Cancellation stops the loop between items and keeps changes already made;
                // onPostExecute then skips the refresh.
                if (isCancelled())
                    break;
                AudioItem item = this.radio.playlist.getItem(i);
                if (item != null) {
                    String id = item.getKey();
                    boolean matchesPlaying = item.isSameItem(playingItem);
                    if (this.radio.audioCacheService.containsItem(id)) {
                        CacheItem cacheItem = this.radio.audioCacheService.getItem(id);
                        // An available entry stays available only when storage is readable and
                        // Radio5547.isItemPlaying reports true for its key; any other case marks
                        // it unavailable and counts as a change.
                        if (cacheItem.isAvailable()) {
                            boolean fileOk = false;
                            if ((r) && (Radio5547.isItemPlaying(this.radio, id))) {
                                fileOk = true;
                            }
                            if (!fileOk) {
                                this.radio.audioCacheService.setAvailable(id, false);
                                changed = true;
                            }
                        }
                        CacheItemState status = cacheItem.getState();
                        // A QUEUED entry starts a download only when storage is writable and the
                        // item is downloadable and not an asset; no change is recorded for it.
                        if ((w) && (status == CacheItemState.QUEUED)) {
                            if ((item.isDownloadable()) && (!item.isAsset())) {
                                this.radio.audioCacheService.download(item.getKey(), false, false);
                            }
                        } else if ((status == CacheItemState.PLAYING) || (status == CacheItemState.STREAMING)
                                || (status == CacheItemState.PAUSED)) {
                            // PLAYING, STREAMING or PAUSED left on any item other than the current one is
                            // reset to STOPPED.
                            if ((!currentlyPlaying) || (!matchesPlaying)) {
                                this.radio.audioCacheService.setStatus(id, CacheItemState.STOPPED);
                                changed = true;
                            }
                        }
                    }
                    // The current item's status is then overwritten from the live player:
                    // STREAMING or PLAYING while playing, PAUSED when paused, left as is
                    // otherwise. setStatus is called here even when the item had no cache entry.
                    if ((currentlyPlaying) && (matchesPlaying)) {
                        if (this.radio.audioService.isPlaying()) {
                            if (this.radio.audioService.isStreaming()) {
                                this.radio.audioCacheService.setStatus(id, CacheItemState.STREAMING);
                                changed = true;
                            } else {
                                this.radio.audioCacheService.setStatus(id, CacheItemState.PLAYING);
                                changed = true;
                            }
                        } else if (this.radio.audioService.isPaused()) {
                            this.radio.audioCacheService.setStatus(id, CacheItemState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }

        } else {
            // Without a player there is no current item, so only availability is rechecked, by the
            // same rule as above.
            int numItems = this.radio.playlist.size();
            for (int i = 0; i < numItems; i++) {
                if (isCancelled())
                    break;
                AudioItem item = this.radio.playlist.getItem(i);
                if (item != null) {
                    String id = item.getKey();
                    if (this.radio.audioCacheService.containsItem(id)) {
                        if (this.radio.audioCacheService.getItem(id).isAvailable()) {
                            boolean valid = false;
                            if ((r) && (Radio5547.isItemPlaying(this.radio, id))) {
                                valid = true;
                            }
                            if (!valid) {
                                this.radio.audioCacheService.setAvailable(id, false);
                                changed = true;
                            }
                        }
                    }
                }
            }

        }

        // Example: two items whose cached files fail the check give true; a pass that touches
        // nothing gives false and no list refresh.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // Refreshes the adapter only for an uncancelled run that changed something; AsyncTask
        // delivers this on the main thread.
        if ((!isCancelled()) && (changed)) {
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

}
