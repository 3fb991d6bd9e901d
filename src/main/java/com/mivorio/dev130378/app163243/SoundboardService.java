/*
 * Plays soundboard sounds as an AudioService with its own action strings, notification id 2 and
 * source type 1. onStartCommand maps each incoming action to a base class handler, and the action
 * getters return those same strings. A play request while a sound is already playing first seeks
 * to the start, and then the base handlePlay runs. onPrepared marks the state Playing, updates the
 * notification and starts the player. The playback, title and progress callbacks are left empty.
 */
package com.mivorio.dev130378.app163243;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder(this);
	}

	/*
	 * Called when media player is done preparing.
	 */
	@Override
	public void onPrepared(MediaPlayer player) {

		setState(PlayerState.Playing);

		String playing = getCurrentTitle();
		// Example: a current title of "Bell" becomes "Bell (" plus the audio_notification_playing
		// string plus ")".
		playing += " (" + (String)getString(R.string.audio_notification_playing) + ")";
		updateNotification(playing);

		startPlayer();
	}

	@Override
	protected final void onPlaybackComplete() {
	}

	@Override
	protected final void onPlaybackError() {
	}

	@Override
	protected final void onPlaybackReset() {
	}

	@Override
	protected final void onPlaybackReleased() {
	}

	@Override
	final int getSourceType() {
		return 1;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
    // A null intent, or an action not listed below, is ignored; either way the method returns
    // START_NOT_STICKY.
    if (intent != null) {
      final String action = intent.getAction();
      if ("com.mivorio.dev130378.app163243.soundboard.action.PLAY".equals(action)) {
        handlePlay(intent);
      }
      else if ("com.mivorio.dev130378.app163243.soundboard.action.PAUSE".equals(action)) {
        processPause(true);
      }
      else if ("com.mivorio.dev130378.app163243.soundboard.action.SKIP".equals(action)) {
        processSkip();
      }
      else if ("com.mivorio.dev130378.app163243.soundboard.action.STOP".equals(action)) {
        processStop();
      }
      else if ("com.mivorio.dev130378.app163243.soundboard.action.REWIND".equals(action)) {
        processRewind();
      }
      else if ("com.mivorio.dev130378.app163243.soundboard.action.URL".equals(action)) {
        processUrl(intent);
      }
      else if ("com.mivorio.dev130378.app163243.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
        pauseIfPlaying();
      }
      else if ("com.mivorio.dev130378.app163243.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
        playIfPaused(intent);
      }
    }

    return START_NOT_STICKY; // Means we started the service, but don't want it to
    // restart in case it's killed.
	}

	@Override
	final void updateAudioFocus() {
    // Asks for focus only when not already focused. If the helper is null or the request fails,
    // the state stays unchanged, so the next call asks again.
    if (mAudioFocusState != AudioFocusState.Focused) {
      if (mAudioFocusHelper != null) {
        if (mAudioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
          mAudioFocusState = AudioFocusState.Focused;
        }
      }
    }
	}

  @Override
  final void handlePlay(Intent intent) {
    // Soundboard files should always start at the beginning
    if (mPlayerState == PlayerState.Playing) {
      if (mPlayer != null) {
        if (mPlayer.isAllowed(PlayerCommand.SEEK_TO)) {
          mPlayer.seekTo(0);
        }
      }
    }
    super.handlePlay(intent);
  }

  @Override
  protected final void onTitleChanged(String title) {

  }

  @Override
  protected final void onProgressChanged(String title, long progress) {

  }

  @Override
  final int getNotificationId() {
    return 2;
  }

  @Override
  public final String getPlayAction() {
    return "com.mivorio.dev130378.app163243.soundboard.action.PLAY";
  }

  @Override
  public final String getPauseAction() {
    return "com.mivorio.dev130378.app163243.soundboard.action.PAUSE";
  }

  @Override
  public final String getStopAction() {
    return "com.mivorio.dev130378.app163243.soundboard.action.STOP";
  }

  @Override
  public final String getNextAction() {
    return "com.mivorio.dev130378.app163243.soundboard.action.SKIP";
  }

  @Override
  public final String getPreviousAction() {
    return "com.mivorio.dev130378.app163243.soundboard.action.REWIND";
  }
}
