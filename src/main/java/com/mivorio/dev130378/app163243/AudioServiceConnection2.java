/*
 * Connects the Radio22127 screen to the audio service and reconciles their playlists once the
 * binding is made. The connect callback stores the service, sets serviceBound, refreshes the
 * now-playing views and restores the paused state if the service is paused on this playlist. It
 * then adopts the service's matching non-empty playlist or gives the service the activity's own,
 * taking the mode from getShuffleMode. A reload flagged earlier runs last, and disconnect only
 * clears serviceBound.
 */
package com.mivorio.dev130378.app163243;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection
{

    AudioServiceConnection2(Radio22127 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        radio.audioService = (AudioService)((LocalBinder)binder).getService();
        radio.serviceBound = true;
        Radio22127.refreshServiceState();
        radio.refreshNowPlayingUi();
        // The tests short-circuit, so getState is asked only when the service is set and plays
        // this screen's playlist.
        if(radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused)
            Radio22127.restorePausedState(radio);
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // A non-empty service playlist of this screen replaces the activity's and the adapter's;
            // a null or empty one is overwritten with the activity's.
            if(playlist != null && playlist.size() != 0)
            {
                // When the service holds a different non-empty list, neither side's playlist or
                // the adapter is changed.
                if(radio.playlist.isSamePlaylist(playlist))
                {
                    radio.playlist = playlist;
                    radio.audioService.setPlayerType(3);
                    radio.audioService.setPlaylistMode(radio.getShuffleMode());
                    Radio22127.getDefaultSoundType();
                    PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                    if(adapter != null)
                        adapter.setPlaylist(playlist);
                }
            } else
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.setPlayerType(3);
                radio.audioService.setPlaylistMode(radio.getShuffleMode());
            }
            Radio22127.getDefaultSoundType();
            // needsReload is checked only inside the block that needs both playlists, so without
            // an activity playlist the reload is not acted on here.
            if(radio.needsReload)
            {
                Radio22127.loadPendingPlaylist(radio);
                Radio22127.updatePlaybackControls(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        radio.serviceBound = false;
    }

    final Radio22127 radio;
}
