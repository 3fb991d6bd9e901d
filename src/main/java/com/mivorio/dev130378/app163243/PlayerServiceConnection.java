package com.mivorio.dev130378.app163243;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound audio service in Radio22132 and reconciles its playlist with the screen's.
 */
final class PlayerServiceConnection implements ServiceConnection {
    final Radio22132 radio;

    PlayerServiceConnection(Radio22132 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioService = (AudioService) ((LocalBinder) binder).getService();
        radio.serviceBound = true;
        radio.updatePlaybackUi();
        // A paused session on this playlist blinks its time, as a Paused broadcast does.
        if (radio.isPlaybackActive() && radio.audioService.getState() == PlayerState.Paused)
            radio.progressTimer.start();
        if (radio.playlist != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            // A non-empty service playlist of this screen replaces the screen's; a null or empty
            // one is replaced by the screen's.
            if (playlist != null && playlist.size() != 0) {
                if (radio.playlist.isSamePlaylist(playlist)) {
                    radio.playlist = playlist;
                    radio.audioService.setPlayerType(3);
                    radio.audioService.setPlaylistMode(radio.currentShuffleMode());
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(playlist);
                }
            } else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.setPlayerType(3);
                radio.audioService.setPlaylistMode(radio.currentShuffleMode());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
