/*
 * Turns the audio service's broadcasts into updates on the Radio22135 screen, but only while the
 * service holds the same playlist as the screen. State broadcasts set the play and pause buttons,
 * the seek bar, the time text, the title and the position ticker, then redraw the list. Position
 * broadcasts move the seek bar and the time text. Text and error broadcasts set the title line
 * through setTrackTitle, which also records the text in statusText.
 */
package com.mivorio.dev130378.app163243;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio22135$AudioServiceReceiver extends BroadcastReceiver {
    final Radio22135 activity;

    public Radio22135$AudioServiceReceiver(final Radio22135 activity) {
      this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
      final String action = intent.getAction();

      // Only react to events while the service plays this playlist.
      if (activity.isPlayingThisPlaylist()) {
        if ("com.mivorio.dev130378.app163243.broadcast.STATE_CHANGED".equals(action)) {
          final String stateName = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.STATE");
          if (stateName == null) {
            return;
          }
          // A missing or unknown state name ends handling quietly, so the list is not redrawn for
          // it.
          final PlayerState state;
          try {
            state = PlayerState.valueOf(stateName);
          }
          catch (IllegalArgumentException e) {
            return;
          }
          switch (state) {
            // A new track is being prepared: the title comes from the service, the buttons show as
            // playing, and the seek bar and time text restart at zero.
            case Preparing:
              if (activity.audioService != null) {
                activity.setTrackTitle(activity.audioService.getNowPlayingText());
              }
              activity.updatePlayPauseButtons(true);
              // Stopping the ticker is always paired with forcing the time view visible;
              // Preparing, Playing and Stopped do this, while only Paused starts the ticker.
              if (activity.positionTicker != null && activity.currentTimeView != null) {
                activity.positionTicker.stop();
                activity.currentTimeView.setVisibility(View.VISIBLE);
              }
              if (activity.seekBar != null) {
                activity.seekBar.setProgress(0);
              }
              activity.setCurrentTimeText("0:00");
              break;

            // Showing the buttons as not playing and starting the ticker is the same pair that
            // resumePlayback uses.
            case Paused:
              activity.updatePlayPauseButtons(false);
              if (activity.positionTicker != null) {
                activity.positionTicker.start();
              }
              break;

            case Playing:
              activity.refreshPlaybackState();
              activity.updatePlayPauseButtons(true);
              if (activity.positionTicker != null && activity.currentTimeView != null) {
                activity.positionTicker.stop();
                activity.currentTimeView.setVisibility(View.VISIBLE);
              }
              break;

            case Stopped:
              // onStop clears the seek bar reference, so it may need looking up again before it is
              // reset.
              if (activity.seekBar == null) {
                activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
              }
              if (activity.seekBar != null) {
                activity.seekBar.setProgress(0);
              }
              activity.setCurrentTimeText("0:00");
              activity.updatePlayPauseButtons(false);

              if (activity.positionTicker != null && activity.currentTimeView != null) {
                activity.positionTicker.stop();
                activity.currentTimeView.setVisibility(View.VISIBLE);
              }

              // Clear the status text unless it shows that there is no track.
              if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                activity.setTrackTitle("");
              }
              break;

            default:
              break;
          }
          // Every parsed state, including the default branch, ends here, so the rows always redraw
          // after a state change.
          final BaseAdapter baseAdapter = (BaseAdapter) activity.getListAdapter();
          if (baseAdapter != null) {
            baseAdapter.notifyDataSetChanged();
          }
        }
        else if ("com.mivorio.dev130378.app163243.broadcast.POSITION_CHANGED".equals(action)) {
          // Both branches set the time text from SEEK_POSITION, which is 0 when missing; only the
          // seek bar's progress depends on the view being found.
          if (activity.seekBar == null)
              activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
          if (activity.seekBar != null) {
            final int seekPosition = intent.getIntExtra("com.mivorio.dev130378.app163243.extra.SEEK_POSITION", 0);
            activity.seekBar.setProgress(seekPosition);
            activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
          }
          else {
            final int seekPosition = intent.getIntExtra("com.mivorio.dev130378.app163243.extra.SEEK_POSITION", 0);
            activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
          }
        }
        else if ("com.mivorio.dev130378.app163243.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
          String nowPlaying = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.NOW_PLAYING_TEXT");
          // A missing or empty text shows no_track. A stopped service blanks the title instead,
          // but only when statusText is set and is not already no_track.
          if (nowPlaying == null || nowPlaying.length() == 0) {
            nowPlaying = activity.getString(R.string.no_track);
          }
          else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped &&
              !(activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track)))) {
            // A stopped service should not bring back a stale title.
            nowPlaying = "";
          }

          activity.setTrackTitle(nowPlaying);
        }
        else if ("com.mivorio.dev130378.app163243.broadcast.TRACK_CHANGED".equals(action)) {
          //  Nothing to do.
        }
        else if ("com.mivorio.dev130378.app163243.broadcast.ERROR".equals(action)) {
          // A missing message leaves the title as it was.
          final String errorMessage = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.ERROR_MESSAGE");
          if (errorMessage != null) {
            activity.setTrackTitle(errorMessage);
          }
        }
      }
    }
}
