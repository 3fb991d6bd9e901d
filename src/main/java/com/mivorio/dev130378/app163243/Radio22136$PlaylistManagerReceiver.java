package com.mivorio.dev130378.app163243;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This class updates the activity's playlist when the playlist manager has
 * loaded or expanded it. 
 */
public class Radio22136$PlaylistManagerReceiver extends BroadcastReceiver {
	/** Activity whose playlist is updated */
    final Radio22136 activity;

    public Radio22136$PlaylistManagerReceiver(final Radio22136 activity){
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev130378.app163243.Radio22136.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)){
            // Loaded a saved playlist, does not need to be expanded.
            boolean wasPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null ||
                    (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            // The repeat mode is always reset to OFF, and the playlist mode is taken from the
            // activity.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist radioPlaylist = Radio22136_PlaylistManager.getCurrentPlaylist();
            if (radioPlaylist != null){
                // Playlist manager's playlist is now shared with this activity.
                activity.playlist = radioPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                // Carry the service's current track over to the new playlist.
                Radio22136.syncPlaylist(activity, activity.playlist);

                activity.populateList(activity.getListView());

                // Save the playlist
                activity.savePlaylist();

                // Hand the new playlist to the service.
                if (wasPlaying){
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(3);
                }

                activity.updateNowPlaying();
                // A paused service restarts the display timer for the new playlist.
                if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
                    if (activity.displayTimer != null){
                        activity.displayTimer.start();
                    }
                }
            }
        } else if ("com.mivorio.dev130378.app163243.Radio22136.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)){
            // Try forcing an expand operation.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev130378.app163243.Radio22136.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)){
            // Expanded the playlist.
            boolean wasPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null ||
                    (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist radioPlaylist = Radio22136_PlaylistManager.getCurrentPlaylist();
            if (radioPlaylist != null){
                // Playlist manager's playlist is now shared with this activity.
                activity.playlist = radioPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                // Carry the service's current track over to the new playlist.
                Radio22136.syncPlaylist(activity, activity.playlist);

                activity.populateList(activity.getListView());

                // Hand the new playlist to the service.
                if (wasPlaying){
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(3);
                }
            }
            // Progress is hidden even when the manager returned no playlist.
            activity.hideProgress();
        } else if ("com.mivorio.dev130378.app163243.Radio22136.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)){
            // No action is necessary, since saved playlist is already in memory.
        } else if ("com.mivorio.dev130378.app163243.Radio22136.PlaylistManager.broadcast.ERROR".equals(action)){
            // Hide the progress when expanding failed.
            String status = intent.getStringExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.STATUS");
            if (status != null){
                // valueOf throws on a status name it does not know.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus){
                    case ERROR_EXPANDING:
                        activity.hideProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
