package com.mivorio.dev130378.app163243;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receives state, position, now-playing text and error broadcasts from
 * {@link AudioService} and updates the activity's controls while the service
 * plays the activity's playlist.
 */
public class Radio22136$AudioServiceReceiver extends BroadcastReceiver {
    final Radio22136 activity;

    public Radio22136$AudioServiceReceiver(final Radio22136 activity) {
        this.activity = activity;
    }

    /**
     * Uses extras provided in the {@code Intent} to update the play button
     * image, the seek bar position and the track title.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // All broadcasts are ignored unless the service is playing this activity's playlist.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev130378.app163243.broadcast.STATE_CHANGED".equals(action)) {
                final String stateName = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.STATE");
                // valueOf throws if the STATE extra is missing or names an unknown state.
                final PlayerState state = PlayerState.valueOf(stateName);
                switch (state) {
                    case Stopped: {
                        // The seek bar is looked up lazily, because onStop clears it.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        activity.updatePlayPauseButtons(false);

                        // Stop the display timer and show the time.
                        if (activity.displayTimer != null) {
                            if (activity.timeCurrentText != null) {
                                activity.displayTimer.stop();
                                activity.timeCurrentText.setVisibility(View.VISIBLE);
                            }
                        }

                        // On stop, the title is blanked unless it already shows the no_track text.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                    }
                        break;
                    case Paused: {
                        activity.updatePlayPauseButtons(false);
                        // The display timer runs only while paused. Every other state stops it and
                        // makes the time text visible again.
                        if (activity.displayTimer != null) {
                            /*
                             * Start the display timer until playback is
                             * resumed.
                             */
                            activity.displayTimer.start();
                        }
                    }
                        break;
                    case Playing:
                        activity.updateNowPlaying();
                        activity.updatePlayPauseButtons(true);

                        if (activity.displayTimer != null && activity.timeCurrentText != null) {
                            activity.displayTimer.stop();
                            activity.timeCurrentText.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Preparing: {
                        // Service is preparing the track.
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }

                        activity.updatePlayPauseButtons(true);
                        if (activity.displayTimer != null && activity.timeCurrentText != null) {
                            activity.displayTimer.stop();
                            activity.timeCurrentText.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                    }
                        break;
                    default:
                        break;
                }

                // Update playlist adapters, if available
                final BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev130378.app163243.broadcast.POSITION_CHANGED".equals(action)) {
                final int seekPosition = intent.getIntExtra("com.mivorio.dev130378.app163243.extra.SEEK_POSITION", 0);
                // The seek bar is looked up again after onStop dropped it, as on Stopped. Both read
                // the same SEEK_POSITION extra, which defaults to 0.
                if (activity.seekBar == null) {
                    activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                }
                if (activity.seekBar != null) {
                    // Show the position in the seek bar and the time text
                    activity.seekBar.setProgress(seekPosition);
                    activity.setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    final int msStreamPosition = intent.getIntExtra("com.mivorio.dev130378.app163243.extra.SEEK_POSITION", 0);

                    // Show the position in the time text only
                    activity.setTimeText(TimeFormatter.format(msStreamPosition));
                }
            } else if ("com.mivorio.dev130378.app163243.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the no_track placeholder.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null) {
                        /*
                         * Clear the text while stopped unless the status
                         * already shows that there is no track
                         */
                        if (activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null) {
                            if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                                nowPlaying = "";
                            }
                        }
                    }
                }

                // Show the topical "Now playing" message.
                activity.setTrackTitle(nowPlaying);
            } else if ("com.mivorio.dev130378.app163243.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do for track changes.
            } else if ("com.mivorio.dev130378.app163243.broadcast.ERROR".equals(action)) {
                // Display error messages to the user.
                final String error = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.ERROR_MESSAGE");
                if (error != null) {
                    activity.setTrackTitle(error);
                }
            }
        }
    }
}
