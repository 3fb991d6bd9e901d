/*
 * Turns the audio service's broadcasts into updates of the Radio22131 screen. onReceive acts only
 * while the service plays this activity's own playlist, and then dispatches on the action. State
 * changes set the title, the play and pause buttons, the time blink and the seek bar, then redraw
 * the list rows. Position changes move the seek bar and the time text, now-playing text changes
 * set the title, and errors show their message as the title. It reads and writes the activity's
 * package-visible fields directly and guards them against null.
 */
package com.mivorio.dev130378.app163243;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio22131$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity whose views and fields each broadcast updates; it is fixed at construction.
     */
    final Radio22131 activity;

    public Radio22131$AudioServiceReceiver(Radio22131 radio)
    {
        activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String str = intent.getAction();
        // Broadcasts are ignored while the service has no playlist or plays a different one, so
        // playback of another playlist leaves this screen untouched.
        if (activity.isPlayingFromPlaylist()) {
            if ("com.mivorio.dev130378.app163243.broadcast.STATE_CHANGED".equals(str)) {
                String state = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.STATE");
                // valueOf throws IllegalArgumentException for a name that is no PlayerState
                // constant, and NullPointerException when the STATE extra is missing.
                switch (PlayerState.valueOf(state)) {
                    // Preparing takes the title from the service, shows the pause button and
                    // rewinds the seek bar and time to zero before playback begins.
                    case Preparing:
                        if (activity.audioService != null)
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlink();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    // Stopped shows play, stops the blink and clears the title unless it already
                    // shows the no-track text.
                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.stopTimeBlink();
                        if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    // Playing leaves title, time and the one-second position updater to
                    // updatePlaybackUi.
                    case Playing:
                        activity.updatePlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlink();
                        break;
                    // Paused keeps the time text blinking until a later state calls stopTimeBlink.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.startTimeBlink();
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every STATE_CHANGED broadcast, whichever state it
                // carries.
                BaseAdapter audioListAdapter = (BaseAdapter)activity.getListAdapter();
                if (audioListAdapter != null) {
                    audioListAdapter.notifyDataSetChanged();
                }

            } else if ("com.mivorio.dev130378.app163243.broadcast.POSITION_CHANGED".equals(str)) {
                // The seek bar is looked up again after onStop dropped it, as on Stopped.
                if (activity.seekBar == null) {
                    activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                }
                if (activity.seekBar != null) {
                    // The position goes to the seek bar as is and to TimeFormatter for the text; a
                    // missing extra counts as 0.
                    int i = intent.getIntExtra("com.mivorio.dev130378.app163243.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTime(TimeFormatter.format(i));
                } else {
                    int i = intent.getIntExtra("com.mivorio.dev130378.app163243.extra.SEEK_POSITION", 0);
                    activity.setCurrentTime(TimeFormatter.format(i));
                }
            } else if ("com.mivorio.dev130378.app163243.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(str)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.NOW_PLAYING_TEXT");
                // While the service is stopped and the title is not the no-track text, a non-empty
                // text is replaced by an empty one, the same rule the Stopped case keeps.
                if ((nowPlayingText != null) && (nowPlayingText.length() != 0)) {
                    if ((activity.audioService != null) && (activity.audioService.getState() == PlayerState.Stopped) && (activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track))))
                        nowPlayingText = "";
                } else {
                    // A null or empty text shows the no-track string instead.
                    nowPlayingText = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(nowPlayingText);
            } else if (!"com.mivorio.dev130378.app163243.broadcast.TRACK_CHANGED".equals(str)
                    && "com.mivorio.dev130378.app163243.broadcast.ERROR".equals(str)) {
                // TRACK_CHANGED matches no branch and changes nothing; only ERROR gets here, and a
                // missing message leaves the title as it is.
                String errorMessage = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                    activity.setTrackTitle(errorMessage);
            }
        }
    }
}
