/*
 * Runs on a background thread for Radio22126 and aligns the audio cache service's entries for each
 * playlist item with the audio service, then has onPostExecute redraw the list if something
 * changed. Availability is dropped unless storage is readable and isItemPlaying confirms the key,
 * and queued entries start downloading when storage is writable. A playing mark on any entry other
 * than the current one is reset. If the audio service is missing, only availability is rechecked;
 * if the playlist or cache service is missing, nothing is touched and false is returned.
 */
package com.mivorio.dev130378.app163243;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries of the playlist in line with the storage and the player state.
final class CacheStateSyncTask2 extends AsyncTask<Object, Object, Object>
{

    @Override
    protected final Object doInBackground(Object params[])
    {
        boolean changed;
        if(radio.playlist != null && radio.audioCacheService != null)
        {
            boolean storageReadable = FileUtils.isExternalStorageReadable();
            boolean storageWritable = FileUtils.isExternalStorageWritable();
            if(radio.audioService != null)
            {
                // isSamePlaylist decides whether the service's current item can belong to this
                // playlist at all.
                boolean samePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                AudioItem currentItem;
                // When the lists differ, AudioItem.empty() is what each item is compared with, and
                // the status block below is skipped in that case because samePlaylist is false.
                if(samePlaylist)
                    currentItem = radio.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                int count = radio.playlist.size();
                changed = false;
                // isCancelled is checked before each item, so a cancelled task stops mid-list with
                // changed holding the work done so far.
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = radio.playlist.getItem(i);
                    if(item != null)
                    {
                        String key = item.getKey();
                        boolean isCurrent = item.isSameItem(currentItem);
                        if(radio.audioCacheService.containsItem(key))
                        {
                            CacheItem cacheItem = radio.audioCacheService.getItem(key);
                            // Storage readable and the key playing keeps the entry available;
                            // storage readable with the key not playing, or storage unreadable,
                            // clears it.
                            if(cacheItem.isAvailable() && !(storageReadable && Radio22126.isItemPlaying(radio, key)))
                            {
                                radio.audioCacheService.setAvailable(key, false);
                                changed = true;
                            }
                            CacheItemState state = cacheItem.getState();
                            // When storage is not writable, a QUEUED entry is neither downloaded
                            // nor reset, and live streams are never sent to download here.
                            if(storageWritable && state == CacheItemState.QUEUED)
                            {
                                if(item.isDownloadable() && !item.getTrackType().isLiveStream())
                                    radio.audioCacheService.download(item.getKey(), false, false);
                            } else
                            if((state == CacheItemState.PLAYING || state == CacheItemState.STREAMING || state == CacheItemState.PAUSED) && (!samePlaylist || !isCurrent))
                            {
                                // Any playing, streaming or paused mark on an entry other than the
                                // service's current one is reset to STOPPED.
                                radio.audioCacheService.setStatus(key, CacheItemState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item is marked from the live service even without a cache
                        // entry; because streaming is tested inside the playing branch, it takes
                        // priority over PLAYING.
                        if(samePlaylist && isCurrent)
                            if(radio.audioService.isPlaying())
                            {
                                if(radio.audioService.isStreaming())
                                {
                                    radio.audioCacheService.setStatus(key, CacheItemState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    radio.audioCacheService.setStatus(key, CacheItemState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if(radio.audioService.isPaused())
                            {
                                radio.audioCacheService.setStatus(key, CacheItemState.PAUSED);
                                changed = true;
                            }
                    }
                }

            } else
            {
                // Same availability rule as above, with no status changes because no item can be
                // current.
                int count = radio.playlist.size();
                changed = false;
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = radio.playlist.getItem(i);
                    if(item != null)
                    {
                        String key = item.getKey();
                        if(radio.audioCacheService.containsItem(key) && radio.audioCacheService.getItem(key).isAvailable()
                                && !(storageReadable && Radio22126.isItemPlaying(radio, key)))
                        {
                            radio.audioCacheService.setAvailable(key, false);
                            changed = true;
                        }
                    }
                }

            }
        } else
        {
            if(radio.playlist != null)
            {
                AudioCacheService service = radio.audioCacheService;
            }
            changed = false;
        }
        // changed is boxed for onPostExecute, which reads it back as a Boolean.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Boolean changed = (Boolean)result;
        // The adapter redraws only for an uncancelled run that changed at least one entry.
        if(!isCancelled() && changed.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Must be set before execute; the background code uses it without a null check.
     */
    Radio22126 radio;
}
