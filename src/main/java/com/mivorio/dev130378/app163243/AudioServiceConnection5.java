/*
 * Binds the radio screen to the playback service. On connect it stores the service, marks it
 * bound, refreshes the now-playing display, and resumes a paused service that holds this screen's
 * playlist. It then reconciles the playlist held by the screen with the one held by the service,
 * and if an auto-play is pending it prepares and starts it. Disconnecting only clears the bound
 * flag and leaves the service reference in place.
 */
package com.mivorio.dev130378.app163243;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection5 implements ServiceConnection {

    final Radio5546 radio;

    AudioServiceConnection5(Radio5546 radio5546) {
        this.radio = radio5546;
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.radio.serviceBound = false;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder is cast to LocalBinder, so this connection works only with a service whose
        // onBind returns one.
        this.radio.audioService = (AudioService) ((LocalBinder) iBinder).getService();
        this.radio.serviceBound = true;
        Radio5546.refreshServiceState();
        this.radio.updateNowPlaying();
        // Resume runs only when the service is paused on this screen's own playlist; a stopped
        // service, or one playing another playlist, is left alone.
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlayerState.Paused) {
            Radio5546.resumeFromPause(this.radio);
        }
        if (!(this.radio.playlist == null || this.radio.audioService == null)) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // An empty service takes this screen's playlist. A service playlist of this screen is
            // adopted instead, so the adapter and the service share one instance. Otherwise both
            // are left as they are.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.setPlayerType(3);
                this.radio.audioService.setPlaylistMode(this.radio.getPlaylistMode());
            } else if (this.radio.playlist.isSamePlaylist(servicePlaylist)) {
                this.radio.playlist = servicePlaylist;
                this.radio.audioService.setPlayerType(3);
                this.radio.audioService.setPlaylistMode(this.radio.getPlaylistMode());
                Radio5546.getStateFileName();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            Radio5546.getStateFileName();
            // Auto-play is prepared before it is started, and only after the playlists are
            // reconciled, so it acts on the playlist the service now holds.
            if (this.radio.autoPlayPending) {
                Radio5546.prepareAutoPlay(this.radio);
                Radio5546.startAutoPlay(this.radio);
            }
        }
    }
}
