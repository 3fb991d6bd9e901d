/*
 * Turns the audio service's broadcasts into screen updates on the Radio5547 activity it was built
 * with. Every broadcast is dropped unless the activity's playlist is the one the service is
 * playing. Otherwise the action picks the work: a state change updates the title, the play and
 * pause buttons, the progress timer, the seek bar and the list; a position change moves the seek
 * bar and the time text; a now-playing text change sets the title; an error shows its message as
 * the title. The receiver keeps no state and writes straight into the activity's package-visible
 * fields and methods.
 */
package com.mivorio.dev130378.app163243;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.BaseAdapter;

public class Radio5547$AudioServiceReceiver extends BroadcastReceiver
  {
  /*
   * Fields
   */

  final Radio5547 activity;

  /*
   * Constructor
   */

  public Radio5547$AudioServiceReceiver(Radio5547 activity)
    {
      // The activity creates a new receiver in each onStart and drops it in onStop, so this
      // reference lives only as long as one registration.
      this.activity = activity;
    }

  /*
   * Event Handlers
   */

  @Override
  public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();

        // Ignore broadcasts from the music service if the playlist
        // being played is not this one.
      if (activity.isPlayingThisPlaylist())
        {
          if ("com.mivorio.dev130378.app163243.broadcast.STATE_CHANGED".equals(action))
            {
              String stateString = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.STATE");

              // valueOf throws on a missing STATE extra or on a name that is not a PlayerState
              // constant, so the sender must always put a valid constant name here.
              PlayerState state = PlayerState.valueOf(stateString);
              switch (state)
                {
                // A new track is starting. The title takes the service's now-playing text, the
                // time resets to 0:00, and the buttons show pause, because true is passed and this
                // playlist is known to be playing.
                case Preparing:
                  if (activity.audioService != null)
                    activity.setTrackTitle(activity.audioService.getNowPlayingText());
                  activity.updatePlayPauseButtons(true);
                  activity.restartProgressTimer();
                  if (activity.seekBar != null)
                    activity.seekBar.setProgress(0);
                  activity.setTimeText("0:00");
                  break;

                case Stopped:
                  activity.resetSeekBar();
                  activity.updatePlayPauseButtons(false);
                  activity.restartProgressTimer();
                  // The title is cleared on a stop unless it already shows the no_track string, so
                  // a "no track" message stays on screen.
                  if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    activity.setTrackTitle("");
                  break;

                case Playing:
                  activity.updateNowPlaying();
                  activity.updatePlayPauseButtons(true);
                  activity.restartProgressTimer();
                  break;

                case Paused:
                  activity.updatePlayPauseButtons(false);
                  // Paused is the only state that starts the blink timer; the other states call
                  // restartProgressTimer, which stops it.
                  activity.pauseProgressTimer();
                  break;

                default:
                  break;
                }

              // The rows are redrawn after every state change so the list can show the new state
              // of the current track.
              BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
              if (adapter != null)
                adapter.notifyDataSetChanged();
            }

          else if ("com.mivorio.dev130378.app163243.broadcast.POSITION_CHANGED".equals(action))
            {
              // The seek bar is looked up again by id because onStop clears the cached reference.
              if (activity.seekBar == null)
                  activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
              if (activity.seekBar != null)
                {
                  // A missing extra counts as position 0, which shows as the start of the track.
                  int position = intent.getIntExtra("com.mivorio.dev130378.app163243.extra.SEEK_POSITION", 0);
                  activity.seekBar.setProgress(position);
                  activity.setTimeText(TimeFormatter.format(position));
                }
              else
                {
                  int position = intent.getIntExtra("com.mivorio.dev130378.app163243.extra.SEEK_POSITION", 0);
                  activity.setTimeText(TimeFormatter.format(position));
                }
            }

          else if ("com.mivorio.dev130378.app163243.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
              String status = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.NOW_PLAYING_TEXT");
              if (status != null && status.length() != 0)
                {
                  // A non-empty text is still blanked while the service is stopped, unless the
                  // title shows no_track, which matches the Stopped case above. A null or empty
                  // text becomes the no_track string.
                  if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
                      && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    status = "";
                }
              else
                status = activity.getString(R.string.no_track);

              activity.setTrackTitle(status);
            }

          else if ("com.mivorio.dev130378.app163243.broadcast.ERROR".equals(action))
            {
              String error = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.ERROR_MESSAGE");
              // A broadcast with no message leaves the current title unchanged.
              if (error != null)
                activity.setTrackTitle(error);
            }
        }
    }
  }
