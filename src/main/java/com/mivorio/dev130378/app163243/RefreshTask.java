/*
 * Runs off the main thread over radio's playlist and brings each cache entry in line with storage
 * and the player. An entry is marked unavailable when its file can no longer be read. Queued
 * downloadable items that are not live streams start downloading. Entries left playing, streaming
 * or paused are stopped unless they are the service's current item. The change flag returned by
 * doInBackground decides whether onPostExecute refreshes the list adapter.
 */
package com.mivorio.dev130378.app163243;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries of Radio22131's playlist in line with the storage and the player state.
final class RefreshTask extends AsyncTask<Object, Object, Object>
{

    @Override
    protected final Object doInBackground(Object params[])
    {
        boolean changed = false;
        // With no playlist or no cache service, nothing is checked and false is returned, so the
        // list is not redrawn.
        if(radio.playlist == null || radio.audioCacheService == null)
            return Boolean.valueOf(changed);
        boolean storageReadable = FileUtils.isExternalStorageReadable();
        boolean storageWritable = FileUtils.isExternalStorageWritable();
        AudioService service = radio.audioService;
        // When the service plays a different playlist, currentItem is the empty item, so no entry
        // here counts as current.
        boolean samePlaylist = service != null && radio.playlist.isSamePlaylist(service.getPlaylist());
        AudioItem currentItem = samePlaylist ? service.getCurrentItem() : AudioItem.empty();
        for(int i = 0; i < radio.playlist.size() && !isCancelled(); i++)
        {
            AudioItem item = radio.playlist.getItem(i);
            if(item == null)
                continue;
            String key = item.getKey();
            boolean isCurrent = item.isSameItem(currentItem);
            if(radio.audioCacheService.containsItem(key))
            {
                CacheItem cacheItem = radio.audioCacheService.getItem(key);
                // An available entry turns unavailable when storage is unreadable or the file is
                // missing; for example, readable storage with isCached false gives !(true &&
                // false), which is true.
                if(cacheItem.isAvailable() && !(storageReadable && radio.isCached(key)))
                {
                    radio.audioCacheService.setAvailable(key, false);
                    changed = true;
                }
                CacheItemState state = cacheItem.getState();
                // Without a service only availability is checked; the live-state step below also
                // needs samePlaylist, which already requires a service.
                if(service == null)
                    continue;
                // Starting a queued download does not set changed, so it alone does not redraw the
                // list.
                if(storageWritable && state == CacheItemState.QUEUED)
                {
                    if(item.isDownloadable() && !item.getTrackType().isLiveStream())
                        radio.audioCacheService.download(key, false, false);
                } else
                if((state == CacheItemState.PLAYING || state == CacheItemState.STREAMING || state == CacheItemState.PAUSED) && (!samePlaylist || !isCurrent))
                {
                    // Stale playback states are reset, including every such entry when the service
                    // is on another playlist.
                    radio.audioCacheService.setStatus(key, CacheItemState.STOPPED);
                    changed = true;
                }
            }
            // The service's current entry ends up with the live state; an idle player leaves it.
            if(samePlaylist && isCurrent && (service.isPlaying() || service.isPaused()))
            {
                radio.audioCacheService.setStatus(key, service.isPaused() ? CacheItemState.PAUSED
                        : service.isStreaming() ? CacheItemState.STREAMING : CacheItemState.PLAYING);
                changed = true;
            }
        }
        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        // A cancelled run may hold a partial result, which is ignored here.
        if(!isCancelled() && ((Boolean)result).booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /** Set before execute(). */
    Radio22131 radio;
}
