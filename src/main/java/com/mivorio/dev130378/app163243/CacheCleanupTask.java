/*
 * Reconciles each playlist item's cache entry with live playback, off the UI thread. Entries that
 * are not in use lose their available flag, and queued entries are downloaded when storage is
 * writable. Stale playing, streaming or paused states become stopped, and the current item gets
 * the service's live state. Without an audio service, only the availability pass runs.
 * doInBackground returns a Boolean saying whether anything changed, and onPostExecute refreshes
 * the list adapter only when it did and the task was not cancelled.
 */
package com.mivorio.dev130378.app163243;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheCleanupTask extends AsyncTask {
    /**
     * Must be set before execute, since both doInBackground and onPostExecute dereference it
     * without a null check.
     */
    Radio22127 radio;

    @Override
    protected Object doInBackground(Object[] args) {
        boolean changed = false;

        // Unless both the playlist and the cache service exist, nothing is scanned and false is
        // returned.
        if (radio.playlist != null && radio.audioCacheService != null) {
            // Storage state is read once per run; when storage is unreadable, inUse is always
            // false, so every available entry is marked unavailable.
            boolean readable = FileUtils.isExternalStorageReadable();
            boolean writable = FileUtils.isExternalStorageWritable();

            if (radio.audioService != null) {
                // When the service plays a different playlist, currentItem is the empty item, so
                // no entry's playing state is kept or set.
                boolean samePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.size();

                // Cancellation is checked before each item, so a cancel stops the scan between
                // items and leaves earlier updates in place.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }

                    String id = item.getKey();
                    boolean isCurrent = item.isSameItem(currentItem);

                    if (radio.audioCacheService.containsItem(id)) {
                        CacheItem entry = radio.audioCacheService.getItem(id);
                        if (entry.isAvailable()) {
                            boolean inUse = readable && Radio22127.isItemInUse(radio, id);
                            if (!inUse) {
                                radio.audioCacheService.setAvailable(id, false);
                                changed = true;
                            }
                        }

                        CacheItemState st = entry.getState();
                        // A queued entry is downloaded only when storage is writable; otherwise
                        // PLAYING, STREAMING or PAUSED becomes STOPPED unless it is the current item
                        // of the same playlist.
                        if (!writable || st != CacheItemState.QUEUED) {
                            if (st == CacheItemState.PLAYING || st == CacheItemState.STREAMING || st == CacheItemState.PAUSED) {
                                boolean keepState = samePlaylist && isCurrent;
                                if (!keepState) {
                                    radio.audioCacheService.setStatus(id, CacheItemState.STOPPED);
                                    changed = true;
                                }
                            }
                        } else {
                            // Assets and non-downloadable items stay queued; only other items are
                            // passed to download.
                            if (item.isDownloadable() && !item.isAsset()) {
                                radio.audioCacheService.download(item.getKey(), false, false);
                            }
                        }
                    }

                    // This runs after the stop step, so the current item ends up STREAMING,
                    // PLAYING or PAUSED from the service; if the service is neither playing nor
                    // paused, the entry keeps its earlier state.
                    if (samePlaylist && isCurrent) {
                        if (radio.audioService.isPlaying()) {
                            if (radio.audioService.isStreaming()) {
                                radio.audioCacheService.setStatus(id, CacheItemState.STREAMING);
                            } else {
                                radio.audioCacheService.setStatus(id, CacheItemState.PLAYING);
                            }
                            changed = true;
                        } else if (radio.audioService.isPaused()) {
                            radio.audioCacheService.setStatus(id, CacheItemState.PAUSED);
                            changed = true;
                        }
                    }
                }
            } else {
                // With no audio service there is no current item, so cache states are left
                // untouched and only availability is cleared.
                int count = radio.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }

                    String id = item.getKey();
                    if (radio.audioCacheService.containsItem(id)) {
                        CacheItem entry = radio.audioCacheService.getItem(id);
                        if (entry.isAvailable()) {
                            boolean inUse = readable && Radio22127.isItemInUse(radio, id);
                            if (!inUse) {
                                radio.audioCacheService.setAvailable(id, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }

        return new Boolean(changed);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // A cancelled task or an unchanged cache skips the refresh; a null adapter is skipped as
        // well.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
