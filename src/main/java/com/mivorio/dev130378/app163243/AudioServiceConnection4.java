/*
 * Connects Radio22131 to the audio service and brings the screen in line with it. On connect it
 * stores the service, marks it bound, syncs playback state and the UI, and resumes a paused
 * playlist. It then reconciles the screen's playlist with the service's, reads playback settings
 * and runs any pending auto-play restore. On disconnect only the bound flag is cleared, and the
 * service reference stays set.
 */
package com.mivorio.dev130378.app163243;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection4 implements ServiceConnection {
    final Radio22131 radio;

    AudioServiceConnection4(Radio22131 owner) {
        radio = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioService = (AudioService) ((LocalBinder) service).getService();
        radio.audioServiceBound = true;
        radio.syncPlaybackState();
        radio.updatePlaybackUi();
        if (radio.audioService != null && radio.isPlayingFromPlaylist()
            && radio.audioService.getState() == PlayerState.Paused) {
            radio.resumeFromPause();
        }
        // Without both a local playlist and a service there is nothing to reconcile, so playback
        // settings and pending auto-play are skipped.
        if (radio.playlist == null || radio.audioService == null) {
            return;
        }
        Playlist playlist = radio.audioService.getPlaylist();
        if (playlist != null && playlist.size() != 0) {
            // The local playlist is swapped for the service's instance only when both are the same
            // playlist, so the adapter shows the object the service plays; a different playlist is
            // left alone.
            if (radio.playlist.isSamePlaylist(playlist)) {
                radio.playlist = playlist;
                radio.audioService.setPlayerType(3);
                radio.audioService.setPlaylistMode(radio.getPlaylistMode());
                radio.getPlaybackSettings();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
        } else {
            // An empty or absent service playlist is filled from the screen's playlist.
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.setPlayerType(3);
            radio.audioService.setPlaylistMode(radio.getPlaylistMode());
        }
        radio.getPlaybackSettings();
        // The pending restore and refresh run only after the service holds the reconciled
        // playlist.
        if (radio.autoPlayPending) {
            radio.restorePlaylistState();
            radio.applyPendingRefresh();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.audioServiceBound = false;
    }
}
