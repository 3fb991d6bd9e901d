/*
 * Receives the prepared callback and sets the controller to PREPARED, then forwards the event to
 * the controller's prepared listener when one is set.
 */
package com.mivorio.dev130378.app163243;

import android.media.MediaPlayer;

final class PreparedForwarder implements MediaPlayer.OnPreparedListener {
	final PlayerController controller;

	PreparedForwarder(PlayerController controller) {
		this.controller = controller;
	}

	@Override
	public final void onPrepared(MediaPlayer player) {
		controller.setState(MediaPlayerState.PREPARED);

		if (controller.preparedListener != null)
			controller.preparedListener.onPrepared(player);
	}
}
