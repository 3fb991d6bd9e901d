/*
 * Applies the playlist manager service's results to the radio activity. A loaded or expanded
 * playlist replaces the activity's own, gets repeat OFF and the current shuffle mode, is synced
 * into the audio service and shown in the list; a failed load starts an expansion instead.
 * Expansion results and expansion errors clear the refresh spinner, and save results are ignored.
 */
package com.mivorio.dev130378.app163243;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio22134$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio22134 radio;

    public Radio22134$PlaylistManagerReceiver(final Radio22134 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev130378.app163243.Radio22134.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided before the playlist field is replaced: true when the service exists and
            // holds either no playlist or one the same as the activity's previous playlist; only
            // then is the new playlist forced onto the service.
            boolean b = !(this.radio.audioService == null || (this.radio.audioService.getPlaylist() != null && !this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist)));
            final RepeatMode repeatMode = RepeatMode.OFF;
            // Read before the field is replaced, so the new playlist inherits the old one's
            // shuffle mode, or the service's, or SEQUENTIAL when neither exists.
            final PlaylistMode playlistMode = this.radio.getShuffleMode();
            final Playlist playlist = Radio22134_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.radio.playlist = playlist;
                this.radio.playlist.setRepeatMode(repeatMode);
                this.radio.playlist.setPlaylistMode(playlistMode);
                this.radio.syncServicePlaylist(this.radio.playlist);
                this.radio.refreshList(this.radio.getListView());
                // A playlist loaded from the file is written back at once; the expanded branch
                // below does not, its expand request carrying the SAVE_AFTER_EXPANDING extra
                // instead.
                this.radio.savePlaylist();
                if (b) {
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.setPlayerType(3);
                }
                this.radio.updatePlaybackUi();
                if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlayerState.Paused && this.radio.progressUpdater != null) {
                    this.radio.progressUpdater.start();
                }
            }
        }
        else if ("com.mivorio.dev130378.app163243.Radio22134.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            this.radio.expandPlaylist();
        }
        else if ("com.mivorio.dev130378.app163243.Radio22134.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean b2 = !(this.radio.audioService == null || (this.radio.audioService.getPlaylist() != null && !this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist)));
            final RepeatMode repeatMode = RepeatMode.OFF;
            final PlaylistMode playlistMode = this.radio.getShuffleMode();
            final Playlist playlist = Radio22134_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.radio.playlist = playlist;
                this.radio.playlist.setRepeatMode(repeatMode);
                this.radio.playlist.setPlaylistMode(playlistMode);
                this.radio.syncServicePlaylist(this.radio.playlist);
                this.radio.refreshList(this.radio.getListView());
                if (b2) {
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.setPlayerType(3);
                }
            }
            // The spinner is hidden even when the manager has no current playlist, ending the
            // refresh that expandPlaylist showed.
            this.radio.hideRefreshProgress();
        }
        else if (!"com.mivorio.dev130378.app163243.Radio22134.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            if ("com.mivorio.dev130378.app163243.Radio22134.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String stringExtra = intent.getStringExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.STATUS");
                if (stringExtra != null) {
                    // Only ERROR_EXPANDING has an effect; the status must be a PlaylistStatus
                    // name, since valueOf throws for any other string.
                    switch (PlaylistStatus.valueOf(stringExtra)) {
                        case ERROR_EXPANDING: {
                            this.radio.hideRefreshProgress();
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }
}
