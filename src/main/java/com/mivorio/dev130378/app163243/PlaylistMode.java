package com.mivorio.dev130378.app163243;

/** The order a playlist moves in. */
public enum PlaylistMode {
	SEQUENTIAL,
	SHUFFLE
}
