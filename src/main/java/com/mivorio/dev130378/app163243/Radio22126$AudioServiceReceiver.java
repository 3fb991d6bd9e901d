/*
 * Turns audio service broadcasts into updates of a Radio22126 screen: play state changes, playback
 * position, now-playing text and errors. A broadcast is handled only while the activity's playlist
 * is the one the service holds. The receiver writes directly into the activity's package-visible
 * fields and calls its helpers, such as progressBar, positionTicker, currentTimeView,
 * setTrackTitle and setCurrentTime. Those views can be null between onStop and their next lookup,
 * so each use is guarded.
 */
package com.mivorio.dev130378.app163243;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receiver used to receive messages from the audio service.
 */
public class Radio22126$AudioServiceReceiver extends
        BroadcastReceiver {
    /**
     * Fixed at construction. The activity creates one receiver in onStart when its field is null
     * and drops it in onStop.
     */
    final Radio22126 activity;

    public Radio22126$AudioServiceReceiver(Radio22126 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // A broadcast about another screen's playlist would overwrite this screen's buttons and
        // time, so nothing is handled unless isPlayingThisPlaylist is true.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev130378.app163243.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.STATE");
                // Enum.valueOf throws for a null or unknown name, so a STATE_CHANGED broadcast
                // must carry a valid PlayerState name.
                PlayerState state = PlayerState.valueOf(stateString);

                // Only Paused starts positionTicker. Preparing, Stopped and Playing stop it and
                // set the time view back to VISIBLE, so the time text is shown again after a
                // pause.
                switch (state) {
                    // Preparing counts as playing for the buttons, so pause is shown while the
                    // track loads. The seek bar and time restart at 0 and 0:00.
                    case Preparing:
                        if (activity.audioService != null)
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        activity.updatePlayPauseButtons(true);

                        if (activity.positionTicker != null && activity.currentTimeView != null) {
                            activity.positionTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        if (activity.progressBar != null)
                            activity.progressBar.setProgress(0);
                        activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        // The seek bar is looked up again here because onStop sets progressBar to
                        // null.
                        if (activity.progressBar == null)
                            activity.progressBar =
                                    (SeekBar) activity.findViewById(R.id.seekbar);

                        if (activity.progressBar != null)
                            activity.progressBar.setProgress(0);

                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);

                        if (activity.positionTicker != null && activity.currentTimeView != null) {
                            activity.positionTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        // The title is blanked only if it shows something other than the no_track
                        // text, so a no-track message survives a stop.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                            activity.setTrackTitle("");
                        break;
                    case Playing: {
                        // updatePlaybackUi reads the title and position from the service and
                        // schedules positionUpdater, so this case only adds the buttons and the
                        // ticker.
                        activity.updatePlaybackUi();

                        activity.updatePlayPauseButtons(true);

                        if (activity.positionTicker != null && activity.currentTimeView != null) {
                            activity.positionTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    case Paused:
                        activity.updatePlayPauseButtons(false);

                        if (activity.positionTicker != null)
                            activity.positionTicker.start();
                        break;
                    default:
                        break;
                }

                // Row views depend on the play state, so the list is redrawn after every state
                // change. The cast assumes the list adapter is a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.mivorio.dev130378.app163243.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar is looked up again after onStop dropped it, as on Stopped.
                if (activity.progressBar == null)
                    activity.progressBar = (SeekBar) activity.findViewById(R.id.seekbar);
                // Both branches update the time text; the seek bar is set only when a view was
                // found. A missing SEEK_POSITION extra reads as 0.
                if (activity.progressBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev130378.app163243.extra.SEEK_POSITION", 0);
                    activity.progressBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev130378.app163243.extra.SEEK_POSITION", 0);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev130378.app163243.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.NOW_PLAYING_TEXT");

                // A non-empty text is blanked when the service is Stopped and the title is not
                // no_track, as in the Stopped case. A null or empty text shows no_track instead.
                if (nowPlaying != null && nowPlaying.length() != 0) {
                    if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                }
                else {
                    nowPlaying = activity.getString(R.string.no_track);
                }

                activity.setTrackTitle(nowPlaying);
            } else if ("com.mivorio.dev130378.app163243.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev130378.app163243.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.ERROR_MESSAGE");

                // Errors replace the track title. A broadcast without a message leaves the title
                // unchanged.
                if (errorMessage != null)
                    activity.setTrackTitle(errorMessage);
            }
        }
    }
}
