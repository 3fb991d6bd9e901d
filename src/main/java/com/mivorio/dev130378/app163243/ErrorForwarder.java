/*
 * Marks the controller ERROR on any player error, then returns the answer of the controller's
 * error listener. When no error listener is set, it returns false, which tells the MediaPlayer
 * that the error was not handled.
 */
package com.mivorio.dev130378.app163243;

import android.media.MediaPlayer;

final class ErrorForwarder implements MediaPlayer.OnErrorListener {
	final PlayerController controller;

	ErrorForwarder(PlayerController controller) {
		this.controller = controller;
	}

	@Override
	public final boolean onError(MediaPlayer player, int what, int extra) {
		controller.setState(MediaPlayerState.ERROR);

		return (controller.errorListener != null) ?
			controller.errorListener.onError(player, what, extra) : false;
	}
}
