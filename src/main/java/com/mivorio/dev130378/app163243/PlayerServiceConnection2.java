/*
 * Completes the player service binding for the radio screen: stores the service, refreshes the
 * shown state, then reconciles playlists. If the service holds no playlist it is given this
 * screen's; if it already holds the same one, the service's object replaces the screen's and the
 * adapter's so all share one instance. A set needsResync flag then triggers a pending playlist
 * load and a controls update. Disconnect only clears serviceBound and leaves audioService set.
 */
package com.mivorio.dev130378.app163243;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2 implements ServiceConnection {

    final Radio5547 radio;

    PlayerServiceConnection2(Radio5547 radio) {
        this.radio = radio;
    }

    public void onServiceConnected(ComponentName className, IBinder service) {
        // Cast the IBinder and get the AudioService instance
        LocalBinder binder = (LocalBinder) service;
        radio.audioService = (AudioService) binder.getService();
        radio.serviceBound = true;

        Radio5547.refreshServiceState();
        radio.updateNowPlaying();

        if (radio.audioService != null) {
            // A paused player on this same playlist gets its paused state restored before the
            // playlist checks.
            if (radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
                Radio5547.restorePausedState(radio);
            }
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // A null or empty service playlist is taken over with this screen's; a different
            // non-empty playlist is left alone.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.setPlayerType(3);
                radio.audioService.setPlaylistMode(radio.currentRepeatOrShuffleMode());
            } else if (radio.playlist.isSamePlaylist(servicePlaylist)) {
                // This screen's playlist already held by the service replaces ours. The activity
                // and the adapter then share the service's object.
                radio.playlist = servicePlaylist;
                radio.audioService.setPlayerType(3);
                radio.audioService.setPlaylistMode(radio.currentRepeatOrShuffleMode());
                Radio5547.getDefaultSoundType();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            Radio5547.getDefaultSoundType();

            // needsResync is checked only when both the playlist and the service are present.
            if (radio.needsResync) {
                Radio5547.loadPendingPlaylist(radio);
                Radio5547.updatePlaybackControls(radio);
            }
        }
    }

    public void onServiceDisconnected(ComponentName arg0) {
        radio.serviceBound = false;
    }
}
