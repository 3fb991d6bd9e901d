/*
 * Reconciles the cache service's record for each track in Radio22130's playlist with storage and
 * playback on a background thread, then asks the list adapter to redraw if anything changed.
 * doInBackground returns the change flag and onPostExecute acts on it. The radio field must be set
 * before execute, since the constructor leaves it null. With an audio service it also restarts
 * queued downloads and sets playing marks; without one it only clears stale availability. Both
 * loops stop early once the task is cancelled.
 */
package com.mivorio.dev130378.app163243;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask<Void, Integer, Boolean> {
    Radio22130 radio;

    CacheRefreshTask() {
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // With no playlist or no cache service the result is false, so nothing is redrawn.
        if (radio.playlist == null || radio.audioCacheService == null) {
            return false;
        }
        // Storage state is read once before the loop, so every track is judged against the same
        // readable and writable values.
        final boolean externalReadable = FileUtils.isExternalStorageReadable();
        final boolean externalWritable = FileUtils.isExternalStorageWritable();
        boolean changed = false;
        if (radio.audioService != null) {
            // isCurrent matters only when isPlaylistActive is true, because each place that uses
            // it also tests isPlaylistActive; otherwise current is just the empty item.
            final boolean isPlaylistActive = radio.playlist.matches(radio.audioService.getPlaylist());
            AudioItem current = isPlaylistActive ? radio.audioService.getCurrentItem() : AudioItem.empty();
            final int totalTracks = radio.playlist.size();
            int idx = 0;
            while (idx < totalTracks) {
                if (isCancelled()) {
                    break;
                }
                AudioItem track = radio.playlist.getItem(idx);
                if (track != null) {
                    final String key = track.getKey();
                    final boolean isCurrent = track.isSameItem(current);
                    if (radio.audioCacheService.containsItem(key)) {
                        CacheItem cacheItem = radio.audioCacheService.getItem(key);
                        if (cacheItem.isAvailable()) {
                            // An available record stays available only if external storage is
                            // readable and the key is still cached; otherwise it is marked
                            // unavailable.
                            boolean active = externalReadable && radio.isCached(key);
                            if (!active) {
                                radio.audioCacheService.setAvailable(key, false);
                                changed = true;
                            }
                        }
                        CacheItemState state = cacheItem.getState();
                        // A queued track is downloaded only when storage is writable, the track is
                        // downloadable and it is not a live stream.
                        if (externalWritable && state == CacheItemState.QUEUED) {
                            if (track.isDownloadable() && !track.getTrackType().isLiveStream()) {
                                radio.audioCacheService.download(track.getKey(), false, false);
                            }
                        } else if (state == CacheItemState.PLAYING || state == CacheItemState.STREAMING
                                || state == CacheItemState.PAUSED) {
                            // Playing, streaming or paused marks left on tracks that are not current are
                            // reset to STOPPED.
                            if (!isPlaylistActive || !isCurrent) {
                                radio.audioCacheService.setStatus(key, CacheItemState.STOPPED);
                                changed = true;
                            }
                        }
                    }
                    // This runs even when the cache has no record for the key, and a stopped
                    // current track keeps its status.
                    if (isPlaylistActive && isCurrent) {
                        if (radio.audioService.isPlaying()) {
                            if (radio.audioService.isStreaming()) {
                                radio.audioCacheService.setStatus(key, CacheItemState.STREAMING);
                            } else {
                                radio.audioCacheService.setStatus(key, CacheItemState.PLAYING);
                            }
                            // changed is set on every run while the current track plays, so each
                            // run ends in a redraw during playback.
                            changed = true;
                        } else if (radio.audioService.isPaused()) {
                            radio.audioCacheService.setStatus(key, CacheItemState.PAUSED);
                            changed = true;
                        }
                    }
                }
                idx++;
            }
            return changed;
        }
        // Without an audio service only availability is checked; statuses and downloads are left
        // untouched.
        final int totalTracks = radio.playlist.size();
        int idx = 0;
        while (idx < totalTracks) {
            if (isCancelled()) {
                break;
            }
            AudioItem track = radio.playlist.getItem(idx);
            if (track != null) {
                String key = track.getKey();
                if (radio.audioCacheService.containsItem(key)) {
                    CacheItem cacheItem = radio.audioCacheService.getItem(key);
                    if (cacheItem.isAvailable()) {
                        boolean active = externalReadable && radio.isCached(key);
                        if (!active) {
                            radio.audioCacheService.setAvailable(key, false);
                            changed = true;
                        }
                    }
                }
            }
            idx++;
        }
        return changed;
    }

    @Override
    protected void onPostExecute(Boolean needsRefresh) {
        // A cancelled task or an unchanged cache skips the redraw.
        if (isCancelled() || !needsRefresh) {
            return;
        }
        BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCancelled() {
    }
}
