/*
 * Wraps a MediaPlayer and mirrors its lifecycle in a MediaPlayerState, so callers can ask what is
 * allowed before acting. Each wrapper records its command, checks it against the current state
 * through PlayerCommand, throws IllegalStateException if it is refused, then calls the player and
 * moves the state. Prepared, completion and error events arrive through the three forwarders,
 * which set the state before calling the listeners held in the package fields. For http, https or
 * rtsp sources it also runs its own play clock, which is used while the player reports position 0.
 */
package com.mivorio.dev130378.app163243;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

public final class PlayerController {
	/**
	 * Caller-supplied listeners; package-visible so the forwarders can call them after the state
	 * is updated.
	 */
	MediaPlayer.OnPreparedListener          preparedListener;
	MediaPlayer.OnCompletionListener        completionListener;
	MediaPlayer.OnSeekCompleteListener      seekCompleteListener;
	MediaPlayer.OnErrorListener             errorListener;
	MediaPlayer.OnInfoListener              infoListener;
	private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
	private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;

	/**
	 * The player calls these forwarders for prepared, completion and error events, so the state
	 * changes before the caller's listener runs.
	 */
	private MediaPlayer.OnPreparedListener      internalPreparedListener =
		new PreparedForwarder(this);
	private MediaPlayer.OnCompletionListener    internalCompletionListener =
		new CompletionForwarder(this);
	private MediaPlayer.OnErrorListener         internalErrorListener =
		new ErrorForwarder(this);

	private StateListener              stateListener;
	private CommandListener            commandListener;

	MediaPlayer player;
	/**
	 * Volatile, so a write made on one thread is seen by readers on another.
	 */
	volatile MediaPlayerState state;
	volatile PlayerCommand command;

	DataSourceType sourceType = DataSourceType.NONE;
	String dataSource = "";
	/**
	 * Play clock for streams: playStartMillis is the wall time when playback last started, or 0
	 * while the clock is stopped; accumulatedMillis is the time played before that.
	 */
	long playStartMillis;
	long accumulatedMillis;
	/**
	 * True for an http, https or rtsp path source; turns on the play clock.
	 */
	boolean isStreaming;

	PlayerHandle handle;

	PlayerController() {
		player = new MediaPlayer();

		state = MediaPlayerState.IDLE;
		command = PlayerCommand.NONE;

		//make our listeners unmodifiable in this case since they relate to our
		//internal state
		player.setOnPreparedListener(internalPreparedListener);
		player.setOnCompletionListener(internalCompletionListener);
		player.setOnErrorListener(internalErrorListener);
	}

	private boolean isPreparing() {
		return state == MediaPlayerState.PREPARING;
	}

	/**
	 * Replaces the player with a fresh one in IDLE, with no source and a zeroed clock. The
	 * forwarders are registered again, along with any buffering, info, seek or video-size
	 * listeners held here, because a new MediaPlayer starts with none.
	 */
	public final void recreate() {
		boolean wasPreparing = isPreparing();

		//a player still preparing is released on a separate thread
		if (wasPreparing)
			new Thread(new PlayerReleaser(player)).start();
		else if (player != null)
			player.release();
		player = new MediaPlayer();

		//resetting player release our state
		setState(MediaPlayerState.IDLE);
		command = PlayerCommand.NONE;
		if (commandListener != null) {
			CommandListener listener = commandListener;
		}

		sourceType = DataSourceType.NONE;
		dataSource = "";
		isStreaming = false;
		playStartMillis = 0;
		accumulatedMillis = 0;

		//we need to restore listeners set from the specific player
		player.setOnPreparedListener(internalPreparedListener);
		player.setOnCompletionListener(internalCompletionListener);
		player.setOnErrorListener(internalErrorListener);

		if (bufferingUpdateListener != null)
			player.setOnBufferingUpdateListener(bufferingUpdateListener);
		if (infoListener != null)
			player.setOnInfoListener(infoListener);
		if (seekCompleteListener != null)
			player.setOnSeekCompleteListener(seekCompleteListener);
		if (videoSizeChangedListener != null)
			player.setOnVideoSizeChangedListener(videoSizeChangedListener);
	}

	//Media API wrappers that uniformly update state
	public final void setVolume(float leftVolume, float rightVolume) {
		applyCommand(PlayerCommand.SET_VOLUME);
		if (!isAllowed(PlayerCommand.SET_VOLUME))
			throw new IllegalStateException();
		player.setVolume(leftVolume, rightVolume);
	}

	/**
	 * Seeking a stream resets the clock to the target: seekTo(30000) while STARTED sets
	 * accumulatedMillis to 30000 and restarts the clock now; in any other state the clock stays
	 * stopped.
	 */
	public final void seekTo(int msec) {
		applyCommand(PlayerCommand.SEEK_TO);
		if (!isAllowed(PlayerCommand.SEEK_TO))
			throw new IllegalStateException();
		player.seekTo(msec);

		if (isStreaming) {
			accumulatedMillis = msec;
			playStartMillis = (state == MediaPlayerState.STARTED) ? System.currentTimeMillis() : 0;
		}
	}

	/**
	 * Stores the command only when PlayerCommand marks it valid; otherwise the last valid command
	 * stays.
	 */
	final void applyCommand(PlayerCommand command) {
		if (command.isValid()) {
			this.command = command;
		}

		if (commandListener != null) {
			CommandListener listener = commandListener;
		}
	}

	/**
	 * Writes only real changes, so calling it with the current state is harmless.
	 */
	final void setState(MediaPlayerState state) {
		if (state != this.state) {
			if (stateListener != null) {
				StateListener listener = stateListener;
			}

			this.state = state;
		}
	}

	/**
	 * Allowed only in IDLE. The state becomes INITIALIZED before isStreamingUrl runs, because that
	 * check needs hasMedia to be true. Any failure from the player sets ERROR and rethrows.
	 */
	public final void setDataSource(String path)
		throws IOException
	{
		applyCommand(PlayerCommand.SET_DATA_SOURCE);
		if (state != MediaPlayerState.IDLE)
			throw new IllegalStateException();

		try {
			player.setDataSource(path);

			sourceType = DataSourceType.PATH_OR_URL;
			dataSource = path;
			setState(MediaPlayerState.INITIALIZED);

			isStreaming = isStreamingUrl();
		} catch (IllegalArgumentException ex) {
			setState(MediaPlayerState.ERROR);
			throw ex;
		} catch (IllegalStateException ex) {
			setState(MediaPlayerState.ERROR);
			throw ex;
		} catch (IOException ex) {
			setState(MediaPlayerState.ERROR);
			throw ex;
		}
	}

	/**
	 * File descriptor sources never use the play clock and clear dataSource; if the player throws
	 * here, the exception propagates and the state is left unchanged.
	 */
	public final void setDataSource(FileDescriptor fd, long offset, long length)
		throws IOException
	{
		applyCommand(PlayerCommand.SET_DATA_SOURCE);
		if (state != MediaPlayerState.IDLE)
			throw new IllegalStateException();
		player.setDataSource(fd, offset, length);
		sourceType = DataSourceType.FILE_DESCRIPTOR;
		dataSource = "";
		setState(MediaPlayerState.INITIALIZED);
		isStreaming = false;
	}

	/**
	 * The state is PREPARING before prepareAsync returns; PreparedForwarder moves it to PREPARED
	 * when the player calls back.
	 */
	public final void prepareAsync() {
		applyCommand(PlayerCommand.PREPARE);
		if (!isAllowed(PlayerCommand.PREPARE))
			throw new IllegalStateException();
		setState(MediaPlayerState.PREPARING);
		player.prepareAsync();
	}

	public final void start() {
		applyCommand(PlayerCommand.START);
		if (!isAllowed(PlayerCommand.START))
			throw new IllegalStateException();
		player.start();
		if (isStreaming)
			playStartMillis = System.currentTimeMillis();
		setState(MediaPlayerState.STARTED);
	}

	public final void stop() {
		applyCommand(PlayerCommand.STOP);
		if (!isAllowed(PlayerCommand.STOP))
			throw new IllegalStateException();
		player.stop();
		if (isStreaming) {
			playStartMillis = 0;
			accumulatedMillis = 0;
		}
		setState(MediaPlayerState.STOPPED);
	}

	public final void setLooping(boolean mode) {
		applyCommand(PlayerCommand.SET_LOOPING);
		if (!isAllowed(PlayerCommand.SET_LOOPING))
			throw new IllegalStateException();
		player.setLooping(mode);
	}

	//Media API extensions and wrappers that uniformly update state

	public final boolean hasMedia() {
		//state dependent actions
		return isPlaying() ||
			isPaused() ||
			state == MediaPlayerState.INITIALIZED ||
			isPreparing() ||
			state == MediaPlayerState.PREPARED ||
			state == MediaPlayerState.PLAYBACK_COMPLETED;
	}

	/**
	 * Leaves the state table to PlayerCommand, checked against the state at call time.
	 */
	public final boolean isAllowed(PlayerCommand command) {
		return command.isAllowedIn(state);
	}

	/**
	 * True only for media loaded from a path whose scheme is http:, https: or rtsp:, matched
	 * case-insensitively. hasMedia goes through isPlaying, which records IS_PLAYING through
	 * applyCommand, so this check changes the last command.
	 */
	public final boolean isStreamingUrl() {
		boolean result = false;

		if (hasMedia() && (sourceType == DataSourceType.PATH_OR_URL)) {
			String url = dataSource;
			if (url != null) {
				result = (url.length() > 4 && "http:".equalsIgnoreCase(url.substring(0, 5))) ||
					(url.length() > 5 && "https:".equalsIgnoreCase(
					url.substring(0, 6))) ||
					(url.length() > 4 && "rtsp:".equalsIgnoreCase(url.substring(0, 5)));

			}
		}

		return result;
	}

	// Player API

	//state dependent actions
	public final boolean isPlaying() {
		applyCommand(PlayerCommand.IS_PLAYING);
		if (!isAllowed(PlayerCommand.IS_PLAYING))
			return false;

		boolean isPlaying = player.isPlaying();
		return isPlaying;
	}

	public final boolean isPaused() {
		return state == MediaPlayerState.PAUSED;
	}

	/**
	 * Folds the running time into the clock: if playback started at t=10000 ms with 5000 ms
	 * already played, pausing at t=12000 gives accumulatedMillis 7000 and stops the clock.
	 */
	public final void pause() {
		applyCommand(PlayerCommand.PAUSE);
		if (!isAllowed(PlayerCommand.PAUSE))
			throw new IllegalStateException();
		player.pause();

		if (isStreaming && (playStartMillis > 0)) {
			accumulatedMillis += System.currentTimeMillis() - playStartMillis;
			playStartMillis = 0;
		}

		setState(MediaPlayerState.PAUSED);
	}

	/**
	 * Unlike the other wrappers, reset makes no isAllowed check and always returns the state to
	 * IDLE.
	 */
	public final void reset() {
		applyCommand(PlayerCommand.RESET);
		player.reset();

		if (isStreaming) {
			playStartMillis = 0;
			accumulatedMillis = 0;
		}

		setState(MediaPlayerState.IDLE);
	}

	/**
	 * Synchronized so that two releases do not interleave; player is null afterwards, and recreate
	 * checks for that before it builds a new player.
	 */
	public synchronized final void release() {
		boolean wasPreparing = isPreparing();

		applyCommand(PlayerCommand.RELEASE);
		setState(MediaPlayerState.RELEASING);

		if (wasPreparing)
			new Thread(new PlayerReleaser(player)).start();
		else
			player.release();

		setState(MediaPlayerState.RELEASED);
		player = null;
	}

	/**
	 * For streams, a nonzero position from the player is trusted, and clearing isStreaming turns
	 * the clock off for good. While the player reports 0, the clock gives accumulated time plus
	 * the running span: 7000 plus 3000 ms since start is 10000. Returns 0 when the state does not
	 * allow the query.
	 */
	public final int getCurrentPosition() {
		int position = 0;

		applyCommand(PlayerCommand.GET_CURRENT_POSITION);
		if (isAllowed(PlayerCommand.GET_CURRENT_POSITION)) {
			if (isStreaming) {
				position = player.getCurrentPosition();

				if (position != 0) {
					accumulatedMillis = 0;
					playStartMillis = 0;
					isStreaming = false;	//player reports the position itself
				}
				else {
					if ((accumulatedMillis > 0) || (playStartMillis > 0)) {
						position =
							(int) (accumulatedMillis + ((playStartMillis > 0) ?
							System.currentTimeMillis() - playStartMillis : 0));
					}
				}
			}
			else {
				position = player.getCurrentPosition();
			}
		}

		return position;
	}
}
