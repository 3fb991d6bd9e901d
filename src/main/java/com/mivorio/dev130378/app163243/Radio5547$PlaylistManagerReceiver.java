/*
 * Applies the playlist manager service's results to the Radio5547 activity it holds. After a load
 * or an expand, it takes the manager's current playlist, sets repeat to off and the activity's
 * shuffle mode, and lines it up with what the service is playing. It then rebinds the list and
 * hands the playlist to the service, but only when the service had no playlist or had this same
 * one. A not-loaded result starts an expansion instead, and the expanded and error results hide
 * the refresh spinner that the expansion shows.
 */
package com.mivorio.dev130378.app163243;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio5547$PlaylistManagerReceiver extends BroadcastReceiver
  {
  /*
   * Fields
   */

  final Radio5547 activity;

  /*
   * Constructor
   */

  public Radio5547$PlaylistManagerReceiver(Radio5547 activity)
    {
      this.activity = activity;
    }

  /*
   * Event Handlers
   */

  @Override
  public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();

      if ("com.mivorio.dev130378.app163243.Radio5547.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
          boolean updateService = true;
          // Since && binds tighter than ||, this reads: there is no service, or the service has a
          // playlist that differs from this screen's. The check runs before activity.playlist is
          // replaced, so it compares against the old playlist. With no service the flag is also
          // false, so the calls below never reach a null audioService.
          if (activity.audioService == null || activity.audioService.getPlaylist() != null
              && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
            updateService = false;

          RepeatMode repeatMode = RepeatMode.OFF;
          PlaylistMode shuffleMode = activity.currentRepeatOrShuffleMode();
          // This is the manager's static slot. expandPlaylist and savePlaylist fill it before they
          // start the service. A null value means there is nothing to apply, and the screen is
          // left as it was.
          Playlist playlist = Radio5547_PlaylistManager.getCurrentPlaylist();

          if (playlist != null)
            {
              activity.playlist = playlist;
              activity.playlist.setRepeatMode(repeatMode);
              activity.playlist.setPlaylistMode(shuffleMode);

              // The sync has to run before the list refresh so the adapter shows the track index
              // that the service is actually playing.
              activity.syncWithServicePlaylist(activity.playlist);
              activity.refreshList(activity.getListView());
              // Only the load path saves again; the expand path is started with
              // SAVE_AFTER_EXPANDING set.
              activity.savePlaylist();

              if (updateService)
                {
                  activity.audioService.setPlaylist(activity.playlist);
                  // Every caller in the activity passes player type 3.
                  activity.audioService.setPlayerType(3);
                }

              activity.updateNowPlaying();

              // If this playlist is paused, its time blinks, as on a Paused broadcast.
              if (activity.audioService != null && activity.isPlayingThisPlaylist()
                  && activity.audioService.getState() == PlayerState.Paused)
                activity.pauseProgressTimer();
            }
        }

      else if ("com.mivorio.dev130378.app163243.Radio5547.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
          // A playlist that could not be loaded is rebuilt from the resource arrays by expanding
          // it.
          activity.expandPlaylist();
        }

      else if ("com.mivorio.dev130378.app163243.Radio5547.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
          boolean updateService = true;
          if (activity.audioService == null || activity.audioService.getPlaylist() != null
              && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
            updateService = false;

          RepeatMode repeatMode = RepeatMode.OFF;
          PlaylistMode shuffleMode = activity.currentRepeatOrShuffleMode();
          Playlist playlist = Radio5547_PlaylistManager.getCurrentPlaylist();

          if (playlist != null)
            {
              activity.playlist = playlist;
              activity.playlist.setRepeatMode(repeatMode);
              activity.playlist.setPlaylistMode(shuffleMode);

              activity.syncWithServicePlaylist(activity.playlist);
              activity.refreshList(activity.getListView());

              if (updateService)
                {
                  activity.audioService.setPlaylist(activity.playlist);
                  activity.audioService.setPlayerType(3);
                }
            }

          // The spinner is hidden even when no playlist came back, so it never outlives the
          // expansion.
          activity.hideRefreshProgress();
        }

      else if ("com.mivorio.dev130378.app163243.Radio5547.PlaylistManager.broadcast.ERROR".equals(action))
        {
          String stateString = intent.getStringExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.STATUS");
          if (stateString != null)
            {
              // ERROR_EXPANDING is the only status with an effect, and it ends the spinner. A
              // status name that is not a PlaylistStatus constant makes valueOf throw.
              PlaylistStatus status = PlaylistStatus.valueOf(stateString);
              switch (status)
                {
                case ERROR_EXPANDING:
                  activity.hideRefreshProgress();
                  break;

                default:
                  break;
                }
            }
        }
    }
  }
