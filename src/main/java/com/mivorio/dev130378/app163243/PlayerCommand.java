/*
 * Gives each MediaPlayer call the set of player states it may be made in, so a caller can check a
 * command against the current state before issuing it.
 */
package com.mivorio.dev130378.app163243;

import java.util.EnumSet;

/**
 * The MediaPlayer calls PlayerController makes, each with the player states it is allowed in.
 */
public enum PlayerCommand {
	NONE(EnumSet.noneOf(MediaPlayerState.class)),
	SET_VOLUME(EnumSet.of(MediaPlayerState.IDLE, MediaPlayerState.INITIALIZED, MediaPlayerState.STOPPED, MediaPlayerState.PREPARED,
		MediaPlayerState.STARTED, MediaPlayerState.PAUSED, MediaPlayerState.PLAYBACK_COMPLETED)),
	SEEK_TO(EnumSet.of(MediaPlayerState.PREPARED, MediaPlayerState.STARTED, MediaPlayerState.PAUSED, MediaPlayerState.PLAYBACK_COMPLETED)),
	SET_DATA_SOURCE(EnumSet.of(MediaPlayerState.IDLE)),
	/**
	 * Reusing SET_VOLUME's set works because that constant is built first; the two share one
	 * EnumSet object.
	 */
	SET_LOOPING(SET_VOLUME.states),
	IS_PLAYING(EnumSet.of(MediaPlayerState.IDLE, MediaPlayerState.INITIALIZED, MediaPlayerState.PREPARED, MediaPlayerState.STARTED,
		MediaPlayerState.PAUSED, MediaPlayerState.STOPPED, MediaPlayerState.PLAYBACK_COMPLETED)),
	PAUSE(EnumSet.of(MediaPlayerState.STARTED, MediaPlayerState.PAUSED, MediaPlayerState.PLAYBACK_COMPLETED)),
	/**
	 * Allowed in every state, ERROR and RELEASED included.
	 */
	RESET(EnumSet.allOf(MediaPlayerState.class)),
	RELEASE(EnumSet.allOf(MediaPlayerState.class)),
	GET_CURRENT_POSITION(IS_PLAYING.states),
	/**
	 * Only from INITIALIZED or STOPPED, so isAllowedIn(PREPARED) is false.
	 */
	PREPARE(EnumSet.of(MediaPlayerState.INITIALIZED, MediaPlayerState.STOPPED)),
	START(SEEK_TO.states),
	STOP(EnumSet.of(MediaPlayerState.PREPARED, MediaPlayerState.STARTED, MediaPlayerState.STOPPED, MediaPlayerState.PAUSED,
		MediaPlayerState.PLAYBACK_COMPLETED));

	private final EnumSet<MediaPlayerState> states;

	PlayerCommand(EnumSet<MediaPlayerState> states) {
		this.states = states;
	}

	public final boolean isValid() {
		// NONE's empty set already rejects every state; this tells it apart without needing a
		// state.
		return this != NONE;
	}

	public final boolean isAllowedIn(MediaPlayerState state) {
		return states.contains(state);
	}
}
