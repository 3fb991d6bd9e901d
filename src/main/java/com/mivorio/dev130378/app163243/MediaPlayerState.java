/*
 * Lifecycle states the controller tracks for its MediaPlayer, changed through setState.
 */
package com.mivorio.dev130378.app163243;

public enum MediaPlayerState {
	IDLE,
	ERROR,
	INITIALIZED,
	PREPARING,
	PREPARED,
	STARTED,
	STOPPED,
	PLAYBACK_COMPLETED,
	PAUSED,
	RELEASING,
	RELEASED
}
