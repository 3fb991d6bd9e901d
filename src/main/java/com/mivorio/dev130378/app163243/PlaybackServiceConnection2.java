/*
 * Connects the activity to the playback service. On connect it stores the service, syncs and
 * refreshes the player view, and shows the paused state when the service is paused and audio is
 * active. It then reconciles playlists: an empty service playlist receives the activity's, and a
 * matching one replaces the activity's and the adapter's. Both cases push player type 3 and the
 * playlist mode, and a pending sync restores playlist state and position. Disconnect only clears
 * the bound flag.
 */
package com.mivorio.dev130378.app163243;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection {
    private final Radio22128 radio;

    PlaybackServiceConnection2(Radio22128 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a LocalBinder holding an AudioService, or the casts throw
        // ClassCastException.
        radio.audioService = (AudioService) ((LocalBinder) service).getService();
        radio.serviceBound = true;
        Radio22128.syncPlayerState();
        radio.refreshPlaybackState();

        if (radio.audioService != null && radio.isAudioActive()) {
            PlayerState currentState = radio.audioService.getState();
            if (currentState == PlayerState.Paused) {
                Radio22128.showPausedState(radio);
            }
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // A null or empty service playlist adopts the activity's playlist.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.setPlayerType(3);
                radio.audioService.setPlaylistMode(radio.getPlaylistMode());
            } else if (radio.playlist.isSamePlaylist(servicePlaylist)) {
                radio.playlist = servicePlaylist;
                radio.audioService.setPlayerType(3);
                radio.audioService.setPlaylistMode(radio.getPlaylistMode());
                Radio22128.applyPlaybackMode();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            Radio22128.applyPlaybackMode();

            // With needsSync, playlist state is restored before the playback position.
            if (radio.needsSync) {
                Radio22128.reloadPlaylistState(radio);
                Radio22128.restorePlaybackPosition(radio);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
