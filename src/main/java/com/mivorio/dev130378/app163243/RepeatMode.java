package com.mivorio.dev130378.app163243;

/** What a playlist does at a track's end: stop at the last track, repeat the track, or wrap. */
public enum RepeatMode {
	OFF,
	ONE_TRACK,
	ALL_TRACKS
}
