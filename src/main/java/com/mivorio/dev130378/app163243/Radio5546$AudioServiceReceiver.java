/*
 * Updates a Radio5546 screen from playback broadcasts, reading and writing the screen's
 * package-visible fields directly. Every broadcast is dropped unless the screen's playlist is the
 * one the bound AudioService holds, so playback of another playlist never changes these controls.
 * State changes drive the play and pause buttons, the progress ticker, the seek bar, the time text
 * and the title. Position changes drive the seek bar and the time text, and text and error
 * broadcasts drive the title. Radio5546.onStart registers this receiver and onStop unregisters it.
 */
package com.mivorio.dev130378.app163243;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio5546$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The owning screen; every view, field and helper this receiver touches belongs to it.
     */
    final Radio5546 activity;
    
	public Radio5546$AudioServiceReceiver(Radio5546 radio5546) {
        super();
        activity = radio5546;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingThisPlaylist is false while audioService is null, so broadcasts that arrive
        // before the service reference is set are ignored as well.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev130378.app163243.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.STATE");
                // The STATE extra must be the exact name of a PlayerState constant; valueOf throws
                // for null or for any other string, and the exception leaves onReceive.
                PlayerState newState = PlayerState.valueOf(state);
                switch (newState) {
                    // Preparing resets the display for a new track: the title comes from the
                    // service, the pause button shows, the ticker stops, and the seek bar and time
                    // go back to zero.
                    case Preparing:
                        if (activity.audioService != null) {
                            String trackTitle = activity.audioService.getNowPlayingText();
                            activity.setTrackTitle(trackTitle);
                        }
                        activity.updatePlayPauseButtons(true);
                        // Stopping the ticker and forcing the time view visible means the time
                        // text is left showing once the ticker no longer runs.
                        if (activity.progressTicker != null && activity.currentTimeView != null) {
                            activity.progressTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) activity.seekBar.setProgress(0);
                        activity.setCurrentTimeText("0:00");
                        break;

                    case Stopped:
                        // onStop clears the seekBar field, so it is looked up again before use.
                        if (activity.seekBar == null) activity.seekBar =
                                (SeekBar) activity.findViewById(R.id.seekbar);
                        if (activity.seekBar != null) activity.seekBar.setProgress(0);
                        activity.setCurrentTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTicker != null && activity.currentTimeView != null) {
                            activity.progressTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // A title that already shows the no_track message is kept and any other
                        // title is blanked. Example: "Song A" becomes "", while the no_track text
                        // stays.
                        if (activity.statusText != null && !activity.statusText
                                .equals(activity.getString(R.string.no_track)))
                            activity.setTrackTitle("");
                        break;

                    case Playing:
                        // updateNowPlaying refreshes the time text and, while the service plays,
                        // posts progressUpdater one second ahead.
                        activity.updateNowPlaying();
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTicker != null && activity.currentTimeView != null) {
                            activity.progressTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        // Paused is the only state that starts the ticker; Preparing, Stopped and
                        // Playing all stop it.
                        if (activity.progressTicker != null) activity.progressTicker.start();
                        break;

                    default:
                        break;
                }
                // Rows are redrawn after each state change so the per-row display can follow the
                // new state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev130378.app163243.broadcast.POSITION_CHANGED"
                    .equals(action)) {
                // The seek bar may have been cleared by onStop, so it is found again here.
                if (activity.seekBar == null)
                    activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                if (activity.seekBar != null) {
                    // A missing SEEK_POSITION extra reads as 0. The value goes to the seek bar
                    // and, formatted by TimeFormatter, to the time text.
                    int seekPosition = intent.getIntExtra("com.mivorio.dev130378.app163243.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    String currentTime = TimeFormatter.format(seekPosition);
                    activity.setCurrentTimeText(currentTime);
                } else {
                    // Without a seek bar only the time text is updated.
                    int seekPosition = intent.getIntExtra("com.mivorio.dev130378.app163243.extra.SEEK_POSITION", 0);
                    String currentTime = TimeFormatter.format(seekPosition);
                    activity.setCurrentTimeText(currentTime);
                }
            } else if ("com.mivorio.dev130378.app163243.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.NOW_PLAYING_TEXT");
                // Null or empty text shows the no_track message. While the service is Stopped, any
                // other text is replaced by "" unless the title is null or already shows no_track.
                // Example: stopped with title "Song A", a broadcast of "Song B" leaves the title
                // "".
                if (nowPlayingText == null || nowPlayingText.length() == 0)
                    nowPlayingText = activity.getString(R.string.no_track);
                else if (activity.audioService != null && activity.audioService
                        .getState() == PlayerState.Stopped) {
                    if (activity.statusText != null && !activity.statusText
                            .equals(activity.getString(R.string.no_track)))
                        nowPlayingText = "";
                }
                activity.setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev130378.app163243.broadcast.TRACK_CHANGED".equals(action)) ;
            else if ("com.mivorio.dev130378.app163243.broadcast.ERROR".equals(action)) {
                // An ERROR broadcast shows its message as the title; without a message the title
                // stays as it is.
                String errorMsg = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.ERROR_MESSAGE");
                if (errorMsg != null) activity.setTrackTitle(errorMsg);
            }
        }
    }
}
