package com.mivorio.dev130378.app163243;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
    final Radio22125 radio;

    PlaybackServiceConnection(Radio22125 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        this.radio.audioService = ((AudioService) ((LocalBinder) binder).getService());
        this.radio.isServiceBound = true;

        Radio22125.getLogTag();

        this.radio.refreshPlayerControls();
        // A paused session on this playlist blinks its time, as a Paused broadcast does.
        if ((this.radio.audioService != null) && (this.radio.isPlayingThisPlaylist()) && (this.radio.audioService.getState() == PlayerState.Paused))
            this.radio.positionTicker.start();
        if ((this.radio.playlist != null) && (this.radio.audioService != null)) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // Example: a fresh service with no playlist gets this one; a different non-empty
            // playlist is left alone, and player type and mode are not set.
            if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.setPlayerType(3);
                this.radio.audioService.setPlaylistMode(this.radio.getPlaylistMode());
            } else if (this.radio.playlist.isSamePlaylist(servicePlaylist)) {
                // Adopting the service's instance keeps the activity and service working on the
                // same playlist object.
                this.radio.playlist = servicePlaylist;
                this.radio.audioService.setPlayerType(3);
                this.radio.audioService.setPlaylistMode(this.radio.getPlaylistMode());
                this.radio.getPlaylistMode();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            this.radio.getPlaylistMode();
            // Sync runs only when both playlist and service are present, saving and redrawing the
            // list.
            if (this.radio.needsPlaylistSync) {
                this.radio.savePlaylist();
                this.radio.refreshPlaylistView();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.radio.isServiceBound = false;
    }
}
