/*
 * Enum with two player kinds, STREAM and DOWNLOAD_AND_PLAY.
 */
package com.mivorio.dev130378.app163243;

enum PlayerType {
	STREAM,
	DOWNLOAD_AND_PLAY
}
