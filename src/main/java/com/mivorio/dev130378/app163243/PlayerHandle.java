/*
 * Holds a fixed reference to one PlayerController and nothing else.
 */
package com.mivorio.dev130378.app163243;

public final class PlayerHandle {
	final PlayerController controller;
	
	public PlayerHandle(PlayerController controller) {
		this.controller = controller;
	}
}
