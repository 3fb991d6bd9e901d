/*
 * Handles binding to the audio service for this screen. On connect, it stores the service and sets
 * serviceBound, resets the track info and updates the now-playing display. It resumes paused
 * playback of this playlist and then lines up the screen's and the service's playlists. A pending
 * reload is replayed last, after the service holds a playlist. On disconnect, only the bound flag
 * is cleared.
 */
package com.mivorio.dev130378.app163243;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio22136AudioServiceConnection implements ServiceConnection {
    final Radio22136 radio;

    Radio22136AudioServiceConnection(Radio22136 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a LocalBinder, or the cast throws.
        radio.audioService = (AudioService)((LocalBinder)iBinder).getService();
        radio.serviceBound = true;
        Radio22136.resetTrackInfo();
        radio.updateNowPlaying();
        // resumePlayback runs only when the service is paused on this screen's playlist.
        if(radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused)
            Radio22136.resumePlayback(radio);
        if(radio.playlist != null && radio.audioService != null){
            Playlist list = radio.audioService.getPlaylist();
            // A non-empty service playlist of this screen is adopted and given to the adapter, and
            // another one is left alone. With none or an empty one, the screen's playlist is handed
            // to the service.
            if(list != null && list.size() != 0){
                if(radio.playlist.isSamePlaylist(list)){
                    // After this assignment, the screen and the service share one playlist object,
                    // and the adapter is switched to it as well.
                    radio.playlist = list;
                    // The player type and playlist mode are set in both branches, so the service
                    // uses this screen's mode either way.
                    radio.audioService.setPlayerType(3);
                    radio.audioService.setPlaylistMode(radio.getPlaylistMode());
                    Radio22136.getPlaylistKey();
                    final PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                    if(adapter != null) {
                        adapter.setPlaylist(list);
			    }
                }
            } else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.setPlayerType(3);
                radio.audioService.setPlaylistMode(radio.getPlaylistMode());
            }
            Radio22136.getPlaylistKey();
            // A pending reload is applied only after the playlists are aligned: the list is
            // restored first, then the state.
            if(radio.needsReload){
                Radio22136.restorePendingList(radio);
                Radio22136.restorePendingState(radio);
            }
        }
    }

    /**
     * Only the flag is cleared; audioService keeps its last reference.
     */
    public final void onServiceDisconnected(ComponentName componentName) {
        radio.serviceBound = false;
    }
}
