/*
 * Turns broadcasts from the audio service into updates of the Radio22127 screen passed to the
 * constructor, reading and writing that screen's package-visible fields directly. Every broadcast
 * is ignored unless isPlayingThisPlaylist holds, so while the service plays another playlist this
 * screen keeps its controls as they are. STATE_CHANGED sets buttons, seek bar, time text and title
 * for the new state and then redraws the list; POSITION_CHANGED moves the seek bar and time text;
 * NOW_PLAYING_TEXT_CHANGED and ERROR change the title. Views whose cached references are null, as
 * after onStop clears them, are looked up again before use.
 */
package com.mivorio.dev130378.app163243;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio22127$AudioServiceReceiver
    extends BroadcastReceiver {

    public Radio22127$AudioServiceReceiver(Radio22127 audioactivity) {
        super();
        activity = audioactivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();

        if (activity.isPlayingThisPlaylist())
        {
            if ("com.mivorio.dev130378.app163243.broadcast.STATE_CHANGED".equals(intentAction)) {
                String stateName = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.STATE");

                // PlayerState.valueOf needs the STATE extra to be an exact constant name: an
                // unknown name throws IllegalArgumentException and a missing extra throws
                // NullPointerException, and neither is caught here.
                switch (PlayerState.valueOf(stateName)) {
                    default:
                        break;

                    // The ProgressTimer is stopped only when the time view is known, and the view
                    // is then forced visible, so the time stays shown once the timer started by
                    // the paused state ends.
                    case Playing: {
                        activity.refreshNowPlayingUi();
                        activity.updatePlayPauseButtons(true);

                        if (activity.seekBarUpdater != null) {
                            if (activity.timeCurrentView != null) {
                                activity.seekBarUpdater.stop();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    }
                    // A pause shows the play button and starts the ProgressTimer, which the
                    // playing, stopped and preparing states stop again.
                    case Paused: {
                        activity.updatePlayPauseButtons(false);

                        if (activity.seekBarUpdater != null) {
                            activity.seekBarUpdater.start();
                        }
                        break;
                    }
                    // onStop sets seekBar to null, so it is looked up again here before its
                    // progress is reset to 0 and the time text to 0:00.
                    case Stopped: {
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        activity.updatePlayPauseButtons(false);

                        if (activity.seekBarUpdater != null) {
                            if (activity.timeCurrentView != null) {
                                activity.seekBarUpdater.stop();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }

                        // The title is blanked unless it already shows the no_track text, which is
                        // kept as the screen's empty message.
                        if (activity.statusText != null &&
                                !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    }

                    // Preparing already shows the pause button and resets the position, with the
                    // title taken straight from the service.
                    case Preparing: {
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.seekBarUpdater != null) {
                            if (activity.timeCurrentView != null) {
                                activity.seekBarUpdater.stop();
                                activity.timeCurrentView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    }
                }

                // Runs after every state broadcast, including states that fall to the default
                // branch, so the list rows are redrawn on each state change.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev130378.app163243.broadcast.POSITION_CHANGED".equals(intentAction)) {
                if (activity.seekBar == null)
                    activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                if (activity.seekBar != null) {
                    // A missing SEEK_POSITION extra counts as 0; the time text is set whether or
                    // not the layout has a seek bar.
                    int position = intent.getIntExtra("com.mivorio.dev130378.app163243.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev130378.app163243.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(position));
                }
            }
            else if ("com.mivorio.dev130378.app163243.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.NOW_PLAYING_TEXT");
                // Example: an empty or null text shows no_track; a non-empty text arriving while
                // the service is Stopped and the title is not no_track blanks the title instead of
                // showing the text.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = activity.getString(R.string.no_track);
                } else if (activity.audioService != null &&
                        activity.audioService.getState() == PlayerState.Stopped &&
                        activity.statusText != null &&
                        !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    nowPlaying = "";
                }

                activity.setTrackTitle(nowPlaying);
            }
            else if ("com.mivorio.dev130378.app163243.broadcast.TRACK_CHANGED".equals(intentAction)) {
                // Nothing to do.
            }
            else if ("com.mivorio.dev130378.app163243.broadcast.ERROR".equals(intentAction)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.ERROR_MESSAGE");
                // A null message leaves the current title unchanged.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }

    final Radio22127 activity;
}
