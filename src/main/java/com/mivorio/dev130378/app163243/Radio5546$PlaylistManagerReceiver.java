/*
 * Applies the load, expand and error broadcasts of Radio5546_PlaylistManager to a Radio5546
 * screen. The intents carry no playlist, so each success branch fetches one through the static
 * getCurrentPlaylist. It then resets that playlist's repeat mode, keeps the screen's playlist
 * mode, syncs it into the bound AudioService and rebinds the list. A failed load falls back to
 * expanding from the resource arrays, and both a finished expansion and ERROR_EXPANDING hide the
 * refresh spinner.
 */
package com.mivorio.dev130378.app163243;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio5546$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The owning screen, whose playlist, service reference and list this receiver updates.
     */
    final Radio5546 activity;
    
    public Radio5546$PlaylistManagerReceiver(Radio5546 radio) {
        super();
        activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev130378.app163243.Radio5546.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            // Decided before the screen's playlist is replaced. It is true when a service is bound
            // and its playlist is null or the same playlist as the screen's current one. It is
            // false when no service is bound or the service holds a different playlist. Only in
            // the true case is the service pointed at the new playlist below.
            boolean isServicePlaylist = false;
            if (activity.audioService == null || activity.audioService
                    .getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
                isServicePlaylist = false;
            else
                isServicePlaylist = true;
            // Repeat always restarts at OFF on a loaded playlist. The mode is read from the old
            // playlist (or the service, or SEQUENTIAL) before the replacement below, so shuffle
            // carries over into the new playlist.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Radio5546_PlaylistManager.getCurrentPlaylist();
            // A null playlist from the manager leaves the screen's playlist and list unchanged.
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                // syncServicePlaylist carries the service's current track index into the new
                // playlist before the list is rebound.
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                // A freshly loaded playlist is saved again at once; savePlaylist also registers it
                // as the manager's current playlist.
                activity.savePlaylist();
                if (isServicePlaylist) {
                    activity.audioService
                            .setPlaylist(activity.playlist);
                    activity.audioService
                            .setPlayerType(3);
                }
                activity.updateNowPlaying();
                // When the service is paused on this playlist, the ticker is started as a Paused
                // broadcast would start it.
                if (activity.audioService != null && activity.isPlayingThisPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    if (activity.progressTicker != null)
                        activity.progressTicker.start();
                }
            }
        } else if ("com.mivorio.dev130378.app163243.Radio5546.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No saved playlist could be used, so expandPlaylist sends an EXPAND request built
            // from the resource arrays and shows the refresh spinner.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev130378.app163243.Radio5546.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same as the load branch, except that nothing is saved here, because expandPlaylist
            // already asks for a save after expanding. The spinner is hidden even when no playlist
            // came back.
            boolean isServicePlaylist = false;
            if (activity.audioService == null || activity.audioService
                    .getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
                isServicePlaylist = false;
            else
                isServicePlaylist = true;
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Radio5546_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                if (isServicePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(3);
                }
            }
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev130378.app163243.Radio5546.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.mivorio.dev130378.app163243.Radio5546.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            // A STATUS extra, when present, must be a PlaylistStatus name; valueOf throws for any
            // other string. Only ERROR_EXPANDING has an effect: it hides the spinner started by
            // expandPlaylist.
            String statusText = intent.getStringExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch (status) {
                    default:
                        break;
                        
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                }
            }
        }
    }
}
