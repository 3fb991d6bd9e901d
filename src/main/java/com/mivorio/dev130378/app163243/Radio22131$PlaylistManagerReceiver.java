/*
 * Applies Radio22131_PlaylistManager's results to the Radio22131 screen. A loaded or expanded
 * playlist, fetched through the manager's static getPlaylist, replaces the activity's own, takes
 * the current repeat and shuffle modes, is attached to the audio service and shown in the list. A
 * failed load starts an expansion instead. An expansion that ends, or an ERROR broadcast with
 * status ERROR_EXPANDING, hides the progress action; PLAYLIST_SAVED changes nothing.
 */
package com.mivorio.dev130378.app163243;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio22131$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio22131 activity;

    public Radio22131$PlaylistManagerReceiver(Radio22131 radio22131)
    {
        activity = radio22131;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        RepeatMode repeatMode;
        PlaylistMode playlistMode;
        Playlist playlist;
        if ("com.mivorio.dev130378.app163243.Radio22131.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Worked out before the playlist is replaced: the service is switched to the new
            // playlist only if it has none or already plays the one this screen shows.
            boolean isPlaying = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            // The modes are read while activity.playlist is still the old one, so getPlaylistMode
            // returns the old playlist's mode.
            repeatMode = Radio22131.getRepeatMode();
            playlistMode = activity.getPlaylistMode();
            playlist = Radio22131_PlaylistManager.getPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                // attachPlaylist carries the service's current index and player state over to the
                // new object when it is the same playlist.
                activity.attachPlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                // Only a load saves here; an expansion request already asks the manager to save
                // after expanding.
                activity.savePlaylist();
                if (isPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(3);
                }

                activity.updatePlaybackUi();
                // A playlist that comes back while the service is paused blinks its time, as a
                // Paused broadcast would.
                if (activity.audioService != null && activity.isPlayingFromPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
                    activity.startTimeBlink();
                }
            }
        } else if ("com.mivorio.dev130378.app163243.Radio22131.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When the saved file cannot be loaded, the playlist is rebuilt from the resource
            // arrays, and that result arrives as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev130378.app163243.Radio22131.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean isPlaying = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            repeatMode = Radio22131.getRepeatMode();
            playlistMode = activity.getPlaylistMode();
            playlist = Radio22131_PlaylistManager.getPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.attachPlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                if (isPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(3);
                }
            }
            // Progress is hidden even when the manager hands back no playlist.
            activity.hideProgressAction();
        } else {
            PlaylistStatus status;
            // Only ERROR with an ERROR_EXPANDING status has an effect; a missing status is
            // skipped, and a name that is no PlaylistStatus constant makes valueOf throw.
            if (!"com.mivorio.dev130378.app163243.Radio22131.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev130378.app163243.Radio22131.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.mivorio.dev130378.app163243.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    status = PlaylistStatus.valueOf(statusName);
                    switch(status){
                        case ERROR_EXPANDING:
                            activity.hideProgressAction();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
