package com.mivorio.dev130378.app163243;

/**
 * How a playlist moves on: AUTOMATIC when a track ends, MANUAL on a user's request. A playlist
 * built with AUTOMATIC plays on after each track; repeating one track applies only to AUTOMATIC
 * moves.
 */
public enum ExpandMode {
	MANUAL,
	AUTOMATIC
}
