/*
 * Reacts to Radio22127_PlaylistManager broadcasts for the screen passed to the constructor.
 * PLAYLIST_LOADED and PLAYLIST_EXPANDED both fetch the manager's current playlist through a static
 * getter, reset its repeat mode to OFF, apply the screen's shuffle mode, attach it to the audio
 * service and refresh the list; LOADED also saves it and refreshes the now-playing controls.
 * PLAYLIST_NOT_LOADED asks the manager to expand the playlist instead. EXPANDED, and an ERROR
 * whose status is ERROR_EXPANDING, hide the refresh indicator.
 */
package com.mivorio.dev130378.app163243;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio22127$PlaylistManagerReceiver
		extends BroadcastReceiver {

	public Radio22127$PlaylistManagerReceiver(Radio22127 audioactivity) {
		super();
        activity = audioactivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();

		if ("com.mivorio.dev130378.app163243.Radio22127.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(intentAction)) {
			// Computed before activity.playlist is replaced, so it compares the service's playlist
			// with the previous one; a service with no playlist also counts as resumable.
			boolean resume = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null
                            || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode shuffleMode = activity.getShuffleMode();
            Playlist loadedPlaylist = Radio22127_PlaylistManager
                    .getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);

                activity.attachPlaylistToService(activity.playlist);

                activity.updateListAdapter(activity.getListView());
                activity.savePlaylist();
                // This branch sets the service playlist unconditionally, so it also applies where
                // attachPlaylistToService returned early without touching the service.
                if (resume) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(3);
                }
                activity.refreshNowPlayingUi();
                if (activity.audioService != null) {
                    if (activity.isPlayingThisPlaylist()) {
                        // A paused session restarts the ProgressTimer here, matching what a Paused
                        // state broadcast does.
                        if (activity.audioService.getState() == PlayerState.Paused &&
                                activity.seekBarUpdater != null) {
                            activity.seekBarUpdater.start();
                        }
                    }
                }
            }
		} else if ("com.mivorio.dev130378.app163243.Radio22127.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(intentAction)) {
			activity.expandPlaylist();
		} else if ("com.mivorio.dev130378.app163243.Radio22127.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(intentAction)) {
			boolean resume = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null
                            || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode shuffleMode = activity.getShuffleMode();
            Playlist expandedPlaylist = Radio22127_PlaylistManager
                    .getCurrentPlaylist();
            if (expandedPlaylist != null) {
                activity.playlist = expandedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);

                activity.attachPlaylistToService(activity.playlist);

                activity.updateListAdapter(activity.getListView());
                if (resume) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(3);
                }
            }

			// Runs even when the manager returned no playlist, so the spinner does not stay after
			// an expansion reply.
			activity
					.hideRefreshIndicator();
		} else if ("com.mivorio.dev130378.app163243.Radio22127.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(intentAction)) {
			// Nothing to do.
		} else if ("com.mivorio.dev130378.app163243.Radio22127.PlaylistManager.broadcast.ERROR".equals(intentAction)) {
        	String statusName = intent.getStringExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.STATUS");
        	if (statusName != null) {
        		// valueOf throws IllegalArgumentException for a status name that is not a
        		// PlaylistStatus constant; a missing STATUS extra is skipped by the null check.
        		final PlaylistStatus status = PlaylistStatus.valueOf(statusName);
        		switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshIndicator();
        				break;
        				
        			default:
        				break;
        		}
        	}
		}
	}
	
	final Radio22127 activity;
}
