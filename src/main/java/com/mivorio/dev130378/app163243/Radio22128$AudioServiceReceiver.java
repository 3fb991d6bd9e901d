/*
 * Turns playback broadcasts from the audio service into updates of the radio screen's title, time
 * text, seek bar, play and pause buttons and list. onReceive acts only while the service holds the
 * screen's playlist, and then branches on the action. State changes drive the buttons and the
 * position timer, position changes move the seek bar and time text, and text changes and errors
 * set the title. It reads and writes the screen's package-visible fields directly, and the screen
 * registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev130378.app163243;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio22128$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The screen whose views and fields every branch updates; it is set once in the constructor.
     */
    final Radio22128 radio;

    public Radio22128$AudioServiceReceiver(Radio22128 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts about some other playlist are dropped whole. isAudioActive is false when no
        // service is bound, when the screen has no playlist, or when isSamePlaylist says the
        // service's playlist is a different one.
        boolean playlistIsCurrent = radio.isAudioActive();
        if (playlistIsCurrent) {
            if ("com.mivorio.dev130378.app163243.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.STATE");
                // The extra must name a PlayerState constant: enum valueOf throws
                // NullPointerException when the extra is missing and IllegalArgumentException for
                // an unknown name.
                PlayerState state = PlayerState.valueOf(stateString);
                switch(state) {
                // The title is taken from the service only when it is bound, but the buttons,
                // timer, seek bar and "0:00" reset are applied in either case.
                case Preparing:
                    if (radio.audioService != null) {
                        String title = radio.audioService.getNowPlayingText();
                        radio.setTrackTitle(title);
                    }
                    radio.updatePlayPauseButtons(true);
                    if (radio.positionTimer != null && radio.timeCurrentView != null) {
                        radio.positionTimer.start();
                        radio.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    if (radio.seekBar == null) {
                    } else {
                        radio.seekBar.setProgress(0);
                    }
                    radio.setTimeText("0:00");
                    break;
                // The seek bar reference may have been cleared by onStop, so it is looked up again
                // before it is reset to 0.
                case Stopped:
                    if (radio.seekBar == null) {
                        radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                    }
                    if (radio.seekBar != null) {
                        radio.seekBar.setProgress(0);
                    }
                    radio.setTimeText("0:00");
                    radio.updatePlayPauseButtons(false);
                    if (radio.positionTimer != null && radio.timeCurrentView != null) {
                        radio.positionTimer.stop();
                        radio.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    // A real title is blanked when playback stops, while a null title or the
                    // no_track placeholder is left as it is. For example, "Song" becomes "", but
                    // the no_track text stays.
                    String trackTitle = radio.statusText;
                    if (trackTitle == null
                        || trackTitle.equals(radio.getString(R.string.no_track))) {

                    } else {
                        trackTitle = "";
                        radio.setTrackTitle(trackTitle);
                    }
                    break;
                case Playing:
                    radio.refreshPlaybackState();
                    radio.updatePlayPauseButtons(true);
                    if (radio.positionTimer != null && radio.timeCurrentView != null) {
                        radio.positionTimer.start();
                        radio.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    break;
                // The position timer is stopped but the time view's visibility is not touched, so
                // the last time stays where it was.
                case Paused:
                	radio.updatePlayPauseButtons(false);
                    if (radio.positionTimer != null) {
                        radio.positionTimer.stop();
                    }
                    break;
                }
                // After any state change the list is redrawn, because the rows show the playing
                // track's state.
                BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev130378.app163243.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar is looked up again after onStop dropped it, as on Stopped.
                if (radio.seekBar == null)
                    radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                if (radio.seekBar != null) {
                    // The position is in the unit TimeFormatter.format expects. A missing extra
                    // counts as 0 and shows the same text a reset does.
                    int position = intent.getIntExtra("com.mivorio.dev130378.app163243.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    String timeString = TimeFormatter.format(position);
                    radio.setTimeText(timeString);
                } else {
                    // Without a seek bar, only the time text follows the position.
                    int position = intent.getIntExtra("com.mivorio.dev130378.app163243.extra.SEEK_POSITION", 0);
                    String timeString = TimeFormatter.format(position);
                    radio.setTimeText(timeString);
                }
            } else if ("com.mivorio.dev130378.app163243.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.NOW_PLAYING_TEXT");
                // Empty or missing text shows the no_track placeholder instead of a blank title.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = radio.getString(R.string.no_track);
                } else if (radio.audioService != null) {
                    // Text that arrives while the service is Stopped blanks a real title, matching
                    // the Stopped state branch. A null or placeholder title lets the new text
                    // through.
                    PlayerState state = radio.audioService.getState();
                    if (state == PlayerState.Stopped) {
                        String trackTitle = radio.statusText;
                        if (trackTitle == null
                            || trackTitle.equals(radio.getString(R.string.no_track))) {

                        } else {
                            nowPlayingText = "";
                        }
                    }
                }
                radio.setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev130378.app163243.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev130378.app163243.broadcast.ERROR".equals(action)) {
                // A broadcast without a message leaves the title unchanged.
                String errorMessage = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    radio.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
