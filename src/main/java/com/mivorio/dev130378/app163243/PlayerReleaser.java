/*
 * Runnable that releases the given MediaPlayer once and drops the reference, so the release can
 * run on its own thread.
 */
package com.mivorio.dev130378.app163243;

import android.media.MediaPlayer;

final class PlayerReleaser implements Runnable {
	private MediaPlayer player;

	PlayerReleaser(MediaPlayer player) {
		this.player = player;
	}

	@Override
	public final void run() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
