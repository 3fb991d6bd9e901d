/*
 * Binds the Radio22126 screen to the audio service and reconciles their playlists. On connect it
 * stores the service, marks it connected, refreshes the playback views and restores the paused
 * state when the service is paused on this screen's playlist. It then either adopts the service's
 * matching non-empty playlist or hands the service the activity's own, and finally runs a pending
 * playlist load. On disconnect it only clears the connected flag, and audioService keeps its last
 * value.
 */
package com.mivorio.dev130378.app163243;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {

  final Radio22126 radio;

  AudioServiceConnection(Radio22126 radio) {
    this.radio = radio;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name,
      IBinder binder) {
    // The binder must be a LocalBinder; any other binder type fails here with a
    // ClassCastException.
    this.radio.audioService = ((AudioService) ((LocalBinder) binder)
        .getService());
    this.radio.serviceConnected = true;
    Radio22126.refreshServiceState();
    this.radio.updatePlaybackUi();
    Playlist playlist;
    if (this.radio.audioService != null) {
      if (this.radio.isPlayingThisPlaylist()) {
        PlayerState state = this.radio.audioService.getState();
        if (state == PlayerState.Paused)
          Radio22126.restorePausedState(this.radio);
      }
    }

    // Both the activity's playlist and the service must exist before any syncing; if either is
    // missing, the pending load below is skipped too.
    if ((this.radio.playlist != null) && (this.radio.audioService != null)) {
      playlist = this.radio.audioService.getPlaylist();
      // A non-empty service playlist of this screen replaces the activity's and the adapter's;
      // a null or empty one is overwritten with the activity's.
      if ((playlist != null) && (playlist.size() != 0)) {
        // A non-empty service playlist that is a different list changes nothing on either side,
        // and the activity keeps its own.
        if (this.radio.playlist.isSamePlaylist(playlist)) {
          this.radio.playlist = playlist;
          this.radio.audioService.setPlayerType(3);
          this.radio.audioService.setPlaylistMode(this.radio.getPlaylistMode());
          Radio22126.getDefaultSoundType();
          PlaylistAdapter adapter = (PlaylistAdapter) this.radio
              .getListAdapter();
          if (adapter != null) {
            adapter.setPlaylist(playlist);
          }
        }
      } else {
        this.radio.audioService.setPlaylist(this.radio.playlist);
        this.radio.audioService.setPlayerType(3);
        this.radio.audioService.setPlaylistMode(this.radio.getPlaylistMode());
      }
      Radio22126.getDefaultSoundType();
      // A load requested before the service connected runs only here, followed by a refresh of the
      // playback controls.
      if (this.radio.pendingPlaylistLoad) {
        Radio22126.loadPendingPlaylist(this.radio);
        Radio22126.updatePlaybackControls(this.radio);
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    this.radio.serviceConnected = false;
  }
}
