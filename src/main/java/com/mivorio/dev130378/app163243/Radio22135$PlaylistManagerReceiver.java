/*
 * Applies the playlist manager service's results to the Radio22135 screen. A loaded or expanded
 * playlist replaces the screen's playlist, gets repeat off and the screen's current mode, is
 * synced into the audio service and redrawn. A failed load falls back to an expand request, and an
 * expand error only hides the refresh progress. Both success paths read the playlist from the
 * manager's static current playlist, not from the intent.
 */
package com.mivorio.dev130378.app163243;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio22135$PlaylistManagerReceiver extends BroadcastReceiver {
  final Radio22135 activity;

  public Radio22135$PlaylistManagerReceiver(final Radio22135 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(final Context context, final Intent intent) {
    final String action = intent.getAction();

    if ("com.mivorio.dev130378.app163243.Radio22135.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // Decided before activity.playlist is replaced, because afterwards the comparison would be
      // made against the new playlist. A service with no playlist also counts as current.
      final boolean isCurrentPlaylist = activity.audioService != null &&
          (activity.audioService.getPlaylist() == null
              || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
      final RepeatMode repeatMode = RepeatMode.OFF;
      // Read before the swap, so the new playlist keeps the mode of the one it replaces, or the
      // service's mode, or SEQUENTIAL when neither exists.
      final PlaylistMode playlistMode = activity.currentPlaylistMode();
      final Playlist loadedPlaylist = Radio22135_PlaylistManager.getCurrentPlaylist();
      if (loadedPlaylist != null) {
        activity.playlist = loadedPlaylist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlaylistMode(playlistMode);
        activity.syncServicePlaylist(activity.playlist);

        activity.refreshListAdapter(activity.getListView());
        // A loaded playlist is written back through the manager; the expanded path does not call
        // this, since expandPlaylist asks for SAVE_AFTER_EXPANDING.
        activity.savePlaylist();

        // The service must get the new playlist if it plays the old one.
        if (isCurrentPlaylist) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.setPlayerType(3);
        }

        activity.refreshPlaybackState();
        // A paused service on this playlist gets its ticker restarted, as a Paused broadcast would
        // do.
        if (activity.audioService != null && activity.isPlayingThisPlaylist() &&
            activity.audioService.getState() == PlayerState.Paused) {
          if (activity.positionTicker != null) {
            activity.positionTicker.start();
          }
        }
      }
    }
    else if ("com.mivorio.dev130378.app163243.Radio22135.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
        .equals(action)) {
      // A failed load is answered with an expand request, which also shows the refresh progress.
      activity.expandPlaylist();
    }
    else if ("com.mivorio.dev130378.app163243.Radio22135.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
        .equals(action)) {
      final boolean isPlaylist = activity.audioService != null &&
          (activity.audioService.getPlaylist() == null
              || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
      final RepeatMode repeatMode = RepeatMode.OFF;
      final PlaylistMode playlistMode = activity.currentPlaylistMode();
      final Playlist loadedPlaylist = Radio22135_PlaylistManager.getCurrentPlaylist();
      if (loadedPlaylist != null) {
        activity.playlist = loadedPlaylist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlaylistMode(playlistMode);
        activity.syncServicePlaylist(activity.playlist);
        activity.refreshListAdapter(activity.getListView());

        // The service must get the new playlist if it plays the old one.
        if (isPlaylist) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.setPlayerType(3);
        }
      }

      // Progress is hidden even when the manager had no playlist to hand over.
      activity.hideRefreshProgress();
    }
    else if ("com.mivorio.dev130378.app163243.Radio22135.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      //  Nothing to do.
    }
    else if ("com.mivorio.dev130378.app163243.Radio22135.PlaylistManager.broadcast.ERROR".equals(action)) {
      // Unknown status names are ignored, and of the known statuses only ERROR_EXPANDING acts.
      final String errorName = intent.getStringExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.STATUS");
      if (errorName != null) {
        final PlaylistStatus status;
        try {
          status = PlaylistStatus.valueOf(errorName);
        }
        catch (IllegalArgumentException e) {
          return;
        }
        switch (status) {
          case ERROR_EXPANDING:
            // Can't expand, so hide progress.
            activity.hideRefreshProgress();
            break;
          default:
            break;
        }
      }
    }
  }
}
