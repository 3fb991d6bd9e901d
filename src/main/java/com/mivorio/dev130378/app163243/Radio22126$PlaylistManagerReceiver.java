/*
 * Reacts to the playlist manager's broadcasts for a Radio22126 screen. A loaded or expanded
 * playlist becomes the activity's playlist and gets repeat mode OFF and the screen's playlist
 * mode. It is handed to the audio service when the service has no playlist or holds the same one,
 * and the service's current track and state are carried over. The list is then redrawn; after a
 * load the playlist is also saved and the playback UI refreshed. A failed load makes the activity
 * expand the playlist instead, and an expansion error hides the refresh progress.
 */
package com.mivorio.dev130378.app163243;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio22126$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio22126 activity;
	
	public Radio22126$PlaylistManagerReceiver(Radio22126 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.mivorio.dev130378.app163243.Radio22126.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares the service's playlist
			// with the previous one. A service without a playlist counts as playing it.
			boolean servicePlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			RepeatMode repeatMode = RepeatMode.OFF;
			// Read before the assignment below, so the mode comes from the old playlist, else from
			// the service, else SEQUENTIAL.
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Radio22126_PlaylistManager.getCurrentPlaylist();
			
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				if (activity.audioService != null && newPlaylist != null) {
					boolean updateService = true;
					Playlist p = activity.audioService.getPlaylist();
					if (p != null) {
						Playlist.checkState();
						// A service playlist that already matches the new one skips the track
						// search; updateService stays true.
						if (!p.matches(activity.playlist)) {
							// Same playlist identity but different contents: the service's current
							// track is located in the new list so playback keeps its place.
							if (p.isSamePlaylist(newPlaylist)) {
								int trackIndex = p.getCurrentIndex();
								AudioItem serviceItem = activity.audioService.getCurrentItem();

								// The old index is kept only while it still points at the item the
								// service plays. Otherwise the item is searched by object, then by
								// URI, and -1 means not found. For example, if the service plays
								// p's item 4 and p.getItem(4) is that item, index 4 is carried
								// into newPlaylist.
								if (trackIndex == -1 || !AudioItem.isSameItem(p.getItem(trackIndex), serviceItem)) {
									serviceItem = activity.audioService.getCurrentItem();
									if (serviceItem != null) {
										trackIndex = newPlaylist.indexOf(serviceItem);

										if (trackIndex == -1) {
											trackIndex = newPlaylist.indexOf(serviceItem.getUri());
										}
									}
									else
										trackIndex = -1;
								}

								// Only an index that isValidIndex accepts is applied; otherwise
								// the new playlist keeps its own current index.
								if (newPlaylist.isValidIndex(trackIndex))
									newPlaylist.setCurrentIndex(trackIndex);
							}
							else {
								// A different playlist in the service is left alone here, so this
								// load does not take over that playback.
								updateService = false;
							}
						}

						// The new playlist starts in the service's current player state.
						if (updateService)
							newPlaylist.setPlayerState(activity.audioService.getState());
					}
					
					if (updateService) {
						activity.audioService.setPlaylist(newPlaylist);
						activity.audioService.setPlayerType(3);
					}
				}

				activity.updateListView(activity.getListView());
				activity.savePlaylist();

				// When the service was on the previous version of this playlist, it is switched to
				// the new object too.
				if (servicePlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.setPlayerType(3);
				}

				activity.updatePlaybackUi();
				// A paused service restarts positionTicker, as a Paused broadcast would.
				boolean paused = activity.audioService != null && activity.isPlayingThisPlaylist() &&
						activity.audioService.getState() == PlayerState.Paused;
				
				if (paused) {
		        	if (activity.positionTicker != null)
		        		activity.positionTicker.start();
		        }
			}
		}
		else if ("com.mivorio.dev130378.app163243.Radio22126.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist was loaded, so one is built and expanded from the resource arrays
			// instead.
			activity.expandPlaylist();
		}
		else if ("com.mivorio.dev130378.app163243.Radio22126.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same hand-over as for PLAYLIST_LOADED, but without saving the playlist and without
			// refreshing the playback UI.
			boolean servicePlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Radio22126_PlaylistManager.getCurrentPlaylist();
			
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				if (activity.audioService != null && newPlaylist != null) {
					boolean updateService = true;
					Playlist p = activity.audioService.getPlaylist();
					if (p != null) {
						Playlist.checkState();
						if (!p.matches(activity.playlist)) {
							if (p.isSamePlaylist(newPlaylist)) {
								int trackIndex = p.getCurrentIndex();
								AudioItem serviceItem = activity.audioService.getCurrentItem();

								if (trackIndex == -1 || !AudioItem.isSameItem(p.getItem(trackIndex), serviceItem)) {
									serviceItem = activity.audioService.getCurrentItem();
									if (serviceItem != null) {
										trackIndex = newPlaylist.indexOf(serviceItem);

										if (trackIndex == -1) {
											trackIndex = newPlaylist.indexOf(serviceItem.getUri());
										}
									}
									else
										trackIndex = -1;
								}

								if (newPlaylist.isValidIndex(trackIndex))
									newPlaylist.setCurrentIndex(trackIndex);
							}
							else {
								updateService = false;
							}
						}

						if (updateService)
							newPlaylist.setPlayerState(activity.audioService.getState());
					}
					
					if (updateService) {
						activity.audioService.setPlaylist(newPlaylist);
						activity.audioService.setPlayerType(3);
					}
				}

				activity.updateListView(activity.getListView());

				if (servicePlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.setPlayerType(3);
				}
			}
			
			// Runs whether or not a playlist came back, so the refresh progress is cleared either
			// way.
			activity.hideRefreshProgress();
		}
		else if ("com.mivorio.dev130378.app163243.Radio22126.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			
		}
		else if ("com.mivorio.dev130378.app163243.Radio22126.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.STATUS");
			
			if (statusName != null) {
				// valueOf throws for an unknown status name. Only ERROR_EXPANDING has an effect.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				
				switch (status) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
				}
				
			}
		}
	}
}
