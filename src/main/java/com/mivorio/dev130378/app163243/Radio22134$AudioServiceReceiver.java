/*
 * Turns the audio service's broadcasts into updates of the radio activity's controls, reading and
 * writing the activity's package-visible fields directly. Every action is ignored unless the
 * activity's playlist is the one the service holds, so a screen showing another playlist keeps its
 * own display. State changes swap play and pause, reset the seek bar and time text, and start or
 * stop the activity's progress timer; position, now-playing and error broadcasts update the seek
 * bar, time and title.
 */
package com.mivorio.dev130378.app163243;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio22134$AudioServiceReceiver extends BroadcastReceiver
{
    final Radio22134 radio;

    public Radio22134$AudioServiceReceiver(final Radio22134 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (this.radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev130378.app163243.broadcast.STATE_CHANGED".equals(action)) {
                final String state = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.STATE");
                // The state extra must be the exact name of a PlayerState constant, because
                // valueOf throws for any other string, null included.
                switch (PlayerState.valueOf(state)) {
                    case Preparing:
                        if (this.radio.audioService != null) {
                            this.radio.setTrackTitle(this.radio.audioService.getNowPlayingText());
                        }
                        this.radio.updatePlayButtons(true);
                        // The timer that a Paused broadcast starts is stopped and the time view
                        // forced visible, as on Playing and Stopped; both must exist, so a time
                        // view not yet looked up leaves the timer running.
                        if (this.radio.progressUpdater != null && this.radio.timeCurrentView != null) {
                            this.radio.progressUpdater.stop();
                            this.radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (this.radio.seekBar != null) {
                            this.radio.seekBar.setProgress(0);
                        }
                        this.radio.setTimeText("0:00");
                        break;

                    case Playing:
                        this.radio.updatePlaybackUi();
                        this.radio.updatePlayButtons(true);
                        if (this.radio.progressUpdater != null && this.radio.timeCurrentView != null) {
                            this.radio.progressUpdater.stop();
                            this.radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Paused:
                        this.radio.updatePlayButtons(false);
                        if (this.radio.progressUpdater != null) {
                            this.radio.progressUpdater.start();
                        }
                        break;

                    case Stopped:
                    {
                        // onStop clears the seek bar, so it is looked up again before being reset
                        // to zero.
                        if (this.radio.seekBar == null) {
                            this.radio.seekBar = (SeekBar)this.radio.findViewById(R.id.seekbar);
                        }
                        if (this.radio.seekBar != null) {
                            this.radio.seekBar.setProgress(0);
                        }
                        this.radio.setTimeText("0:00");
                        this.radio.updatePlayButtons(false);
                        if (this.radio.progressUpdater != null && this.radio.timeCurrentView != null) {
                            this.radio.progressUpdater.stop();
                            this.radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked unless it already is the no_track string or was
                        // never set; a stopped track titled "Song" leaves an empty title, while
                        // the no_track string stays shown.
                        if (this.radio.statusText != null && ! this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                            this.radio.setTrackTitle("");
                            break;
                        }
                        break;
                    }

                    default:
                        break;
                }
                // After any state change every row is rebound through notifyDataSetChanged.
                final BaseAdapter baseAdapter = (BaseAdapter)this.radio.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev130378.app163243.broadcast.POSITION_CHANGED".equals(action)) {
                // The position extra defaults to 0 when absent and becomes both the seek bar
                // progress and, through TimeFormatter, the time text; without a seek bar only the
                // text changes.
                if (this.radio.seekBar == null)
                    this.radio.seekBar = (SeekBar) this.radio.findViewById(R.id.seekbar);
                if (this.radio.seekBar != null) {
                    final int intExtra = intent.getIntExtra("com.mivorio.dev130378.app163243.extra.SEEK_POSITION", 0);
                    this.radio.seekBar.setProgress(intExtra);
                    this.radio.setTimeText(TimeFormatter.format(intExtra));
                }
                else {
                    final int intExtra2 = intent.getIntExtra("com.mivorio.dev130378.app163243.extra.SEEK_POSITION", 0);
                    this.radio.setTimeText(TimeFormatter.format(intExtra2));
                }
            }
            else if ("com.mivorio.dev130378.app163243.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows the no_track string. A non-empty text gives an
                // empty title when the service is Stopped and the current title is something other
                // than no_track; for example a Stopped service with title "Song" sets "".
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = this.radio.getString(R.string.no_track);
                }
                else if (this.radio.audioService != null && this.radio.audioService.getState() == PlayerState.Stopped && this.radio.statusText != null && ! this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                this.radio.setTrackTitle(nowPlayingText);
            }
            else if (!"com.mivorio.dev130378.app163243.broadcast.TRACK_CHANGED".equals(action)) {
                if ("com.mivorio.dev130378.app163243.broadcast.ERROR".equals(action)) {
                    final String stringExtra = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.ERROR_MESSAGE");
                    if (stringExtra != null) {
                        this.radio.setTrackTitle(stringExtra);
                    }
                }
            }
        }
    }
}
