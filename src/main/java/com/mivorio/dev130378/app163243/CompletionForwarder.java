/*
 * Receives the MediaPlayer's completion event and first marks the controller PLAYBACK_COMPLETED,
 * so the state is already updated when the controller's own completion listener, if set, is
 * called.
 */
package com.mivorio.dev130378.app163243;

import android.media.MediaPlayer;

final class CompletionForwarder implements MediaPlayer.OnCompletionListener {
	final PlayerController controller;

	CompletionForwarder(PlayerController controller) {
		this.controller = controller;
	}

	@Override
	public final void onCompletion(MediaPlayer player) {
		controller.setState(MediaPlayerState.PLAYBACK_COMPLETED);

		if (controller.completionListener != null)
			controller.completionListener.onCompletion(player);
	}
}
