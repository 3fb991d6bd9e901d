package com.mivorio.dev130378.app163243;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps Radio22130's audio-service reference and its serviceBound flag in step with the binding,
 * and settles which playlist the screen and the service share.
 */
final class PlayerConnection implements ServiceConnection {
    final Radio22130 radio;

    PlayerConnection(Radio22130 owner) {
        radio = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioService = (AudioService) ((LocalBinder) service).getService();
        radio.serviceBound = true;
        radio.syncPlaybackState();
        radio.updateNowPlayingUi();
        // A paused session on this playlist shows its paused state, as a Paused broadcast does.
        if (radio.isPlaylistActive() && radio.audioService.getState() == PlayerState.Paused) {
            radio.updatePlayPauseButtons(false);
            radio.positionUpdater.start();
        }
        if (radio.playlist != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            // The service's playlist of this screen replaces the screen's; a null or empty one is
            // overwritten with the screen's.
            if (playlist != null && playlist.size() != 0) {
                if (radio.playlist.isSamePlaylist(playlist)) {
                    radio.playlist = playlist;
                    radio.audioService.setPlayerType(3);
                    radio.audioService.setPlaylistMode(radio.getPlaylistMode());
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.setPlayerType(3);
                radio.audioService.setPlaylistMode(radio.getPlaylistMode());
            }
            // A deferred selection sync runs only now that the service is bound.
            if (radio.pendingSelectionSync) {
                radio.updateListView(radio.getListView());
                radio.updateNowPlayingUi();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
