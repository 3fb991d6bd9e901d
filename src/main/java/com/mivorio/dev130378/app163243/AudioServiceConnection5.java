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
        // audioService is not cleared here; only serviceBound records the loss.
        this.radio.serviceBound = false;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.radio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.radio.serviceBound = true;
        Radio5546.refreshServiceState();
        this.radio.updateNowPlaying();
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            Radio5546.resumeFromPause(this.radio);
        }
        if (!(this.radio.playlist == null || this.radio.audioService == null)) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // An empty service takes this screen's playlist. A matching service playlist is
            // adopted instead, so the adapter and the service share one instance. Otherwise both
            // are left as they are.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.setMode(3);
                this.radio.audioService.setStateFileName(Radio5546.getStateFileName());
            } else if (this.radio.playlist.matches(servicePlaylist)) {
                this.radio.playlist = servicePlaylist;
                this.radio.audioService.setMode(3);
                this.radio.audioService.setStateFileName(Radio5546.getStateFileName());
                Radio5546.getStateFileName();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            Radio5546.getStateFileName();
            // Autoplay runs only when both playlist and service exist.
            if (this.radio.autoPlayPending) {
                Radio5546.prepareAutoPlay(this.radio);
                Radio5546.startAutoPlay(this.radio);
            }
        }
    }
}
