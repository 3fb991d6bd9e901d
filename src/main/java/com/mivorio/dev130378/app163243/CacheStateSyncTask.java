/*
 * Walks the activity's playlist off the UI thread, rewrites the cache service's flags for each
 * item, and has onPostExecute redraw the list when anything changed. With an audio service,
 * entries may lose availability, queued ones start downloading, and the service's current item
 * gets STREAMING, PLAYING or PAUSED. Without one, only availability is rechecked. The loop stops
 * early once the task is cancelled.
 */
package com.mivorio.dev130378.app163243;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries of the playlist in line with the storage and the player state.
final class CacheStateSyncTask extends AsyncTask<Object, Object, Object> {
  /**
   * Must be assigned before execute; doInBackground dereferences it without a null check.
   */
  Radio22125 radio;

  @Override
  protected final Object doInBackground(Object[] params) {
    boolean changed;
    if ((this.radio.playlist != null) && (this.radio.cacheService != null)) {
      boolean storageReadable = FileUtils.isExternalStorageReadable();
      boolean storageWritable = FileUtils.isExternalStorageWritable();
      if (this.radio.audioService != null) {
        boolean samePlaylist = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
        // When the service plays another list, AudioItem.empty() is the comparison target, and the
        // status block below is skipped anyway because samePlaylist is false.
        AudioItem currentItem = samePlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
        int count = this.radio.playlist.size();
        changed = false;
        for (int i = 0; i < count && !isCancelled(); i++) {
          AudioItem item = this.radio.playlist.getItem(i);
          if (item != null) {
            String key = item.getKey();
            boolean isCurrent = item.isSameItem(currentItem);
            if (this.radio.cacheService.containsItem(key)) {
              CacheItem cacheItem = this.radio.cacheService.getItem(key);
              // An available entry keeps its flag only if storage is readable and isItemPlaying
              // reports the key; with storage unreadable, every available entry becomes
              // unavailable.
              if (cacheItem.isAvailable() && !(storageReadable && Radio22125.isItemPlaying(this.radio, key))) {
                this.radio.cacheService.setAvailable(key, false);
                changed = true;
              }
              CacheItemState state = cacheItem.getState();
              // A QUEUED entry is downloaded only if it is downloadable and not a live stream;
              // with unwritable storage it falls to the next test, which a QUEUED state never
              // matches.
              if (storageWritable && state == CacheItemState.QUEUED) {
                if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                  this.radio.cacheService.download(item.getKey(), false, false);
                }
              } else if ((state == CacheItemState.PLAYING || state == CacheItemState.STREAMING || state == CacheItemState.PAUSED) && (!samePlaylist || !isCurrent)) {
                // Clears a playing, streaming or paused mark from every entry except the service's current
                // one.
                this.radio.cacheService.setStatus(key, CacheItemState.STOPPED);
                changed = true;
              }
            }
            // This runs even for items that have no cache entry, so the current item's status
            // follows the service on each pass; a service neither playing nor paused leaves it as
            // it is.
            if (samePlaylist && isCurrent) {
              if (this.radio.audioService.isPlaying()) {
                if (this.radio.audioService.isStreaming()) {
                  this.radio.cacheService.setStatus(key, CacheItemState.STREAMING);
                  changed = true;
                } else {
                  this.radio.cacheService.setStatus(key, CacheItemState.PLAYING);
                  changed = true;
                }
              } else if (this.radio.audioService.isPaused()) {
                this.radio.cacheService.setStatus(key, CacheItemState.PAUSED);
                changed = true;
              }
            }
          }
        }
      } else {
        // Without an audio service no item counts as current, so only the availability rule
        // applies.
        int count = this.radio.playlist.size();
        changed = false;
        for (int i = 0; i < count && !isCancelled(); i++) {
          AudioItem item = this.radio.playlist.getItem(i);
          if (item != null) {
            String key = item.getKey();
            if (this.radio.cacheService.containsItem(key) && this.radio.cacheService.getItem(key).isAvailable()
                && !(storageReadable && Radio22125.isItemPlaying(this.radio, key))) {
              this.radio.cacheService.setAvailable(key, false);
              changed = true;
            }
          }
        }
      }
    } else {
      if (this.radio.playlist != null) {
        AudioCacheService service = this.radio.cacheService;
      }
      changed = false;
    }
    // The boxed flag tells onPostExecute whether the adapter needs a refresh.
    return new Boolean(changed);
  }
  
  @Override
  protected final void onCancelled() {
  }
  
  @Override
  protected final void onPostExecute(Object result) {
    Boolean changed = (Boolean)result;
    // Nothing is redrawn for a cancelled task or a pass that changed no entry.
    if ((isCancelled()) || (! changed.booleanValue())) {
      return;
    }
    BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }
}
