/*
 * Background task that walks the playlist of a Radio22133 and corrects each item's cache entry:
 * availability against storage and protection, queued downloads when storage is writable, and
 * playback status against the audio service. doInBackground returns whether anything changed, and
 * onPostExecute then refreshes the list adapter. No constructor sets radio, so it must be assigned
 * before the task runs.
 */
package com.mivorio.dev130378.app163243;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask {

	// Brings the cache state of each playlist item in line with storage and playback.
	@Override
	protected final Object doInBackground(Object params[]) {
		boolean changed;
		// Without a playlist or a cache service nothing is checked and the result is false.
		if(radio.playlist != null && radio.audioCacheService != null) {
			boolean readable = FileUtils.isExternalStorageReadable();
			boolean writable = FileUtils.isExternalStorageWritable();
			if(radio.audioService != null) {
				boolean samePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
				// The service's current item counts only when it plays this same playlist;
				// otherwise AudioItem.empty() is compared instead.
				AudioItem currentItem = samePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
				int count = radio.playlist.size();
				changed = false;
				// isCancelled is checked before each item, so a cancel stops the walk between
				// items.
				for(int i = 0; i < count && !isCancelled(); i++) {
					AudioItem audioitem = radio.playlist.getItem(i);
					if(audioitem != null) {
						String s = audioitem.getUri();
						boolean isCurrent = audioitem.isSameItem(currentItem);
						if(radio.audioCacheService.containsItem(s)) {
							CacheItem cacheitem = radio.audioCacheService.getItem(s);
							// An available entry becomes unavailable unless storage is readable
							// and isItemProtected holds for its URI.
							if(cacheitem.isAvailable() && !(readable && Radio22133.isItemProtected(radio, s))) {
								radio.audioCacheService.setAvailable(s, false);
								changed = true;
							}
							CacheItemState cacheitemstate = cacheitem.getState();
							// Queued entries start a download only when storage is writable and
							// the item is downloadable and not a live stream.
							if(writable && cacheitemstate == CacheItemState.QUEUED) {
								if(audioitem.isDownloadable() && !audioitem.getTrackType().isLiveStream()) {
									radio.audioCacheService.download(audioitem.getUri(), false, false);
								}
							} else if((cacheitemstate == CacheItemState.PLAYING || cacheitemstate == CacheItemState.STREAMING || cacheitemstate == CacheItemState.PAUSED) && (!samePlaylist || !isCurrent)) {
								// Entries still marked playing, streaming or paused are stopped
								// unless they are the current item of the same playlist.
								radio.audioCacheService.setStatus(s, CacheItemState.STOPPED);
								changed = true;
							}
						}
						// The current item then takes the service state, STREAMING or PLAYING
						// while playing, PAUSED when paused, so a current item shown as PLAYING
						// becomes PAUSED after a pause.
						if(samePlaylist && isCurrent) {
							if(radio.audioService.isPlaying()) {
								if(radio.audioService.isStreaming()) {
									radio.audioCacheService.setStatus(s, CacheItemState.STREAMING);
									changed = true;
								} else {
									radio.audioCacheService.setStatus(s, CacheItemState.PLAYING);
									changed = true;
								}
							} else if(radio.audioService.isPaused()) {
								radio.audioCacheService.setStatus(s, CacheItemState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				// Without a playback service only availability is corrected; statuses and queued
				// downloads stay as they are.
				int count = radio.playlist.size();
				changed = false;
				for(int i = 0; i < count && !isCancelled(); i++) {
					AudioItem audioitem = radio.playlist.getItem(i);
					if(audioitem != null) {
						String s = audioitem.getUri();
						if(radio.audioCacheService.containsItem(s) && radio.audioCacheService.getItem(s).isAvailable() && !(readable && Radio22133.isItemProtected(radio, s))) {
							radio.audioCacheService.setAvailable(s, false);
							changed = true;
						}
					}
				}
			}
		} else {
			changed = false;
		}
		// changed turns true whenever a setter runs, even with an unchanged value, so a playing
		// current item alone refreshes the list each run.
		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object obj) {
		Boolean result = (Boolean)obj;
		// A cancelled task or an unchanged result leaves the list alone; otherwise
		// notifyDataSetChanged redraws the rows.
		if(!isCancelled() && result) {
			BaseAdapter listadapter = (BaseAdapter)radio.getListAdapter();
			if(listadapter != null)
				listadapter.notifyDataSetChanged();
		}
	}

	Radio22133 radio;
}
