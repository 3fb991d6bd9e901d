/*
 * Listens to the panel's closing animation and hides the panel once it ends; start and repeat
 * events are ignored.
 */
package com.mivorio.dev130378.app163243;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the panel when its closing fade ends.
 */
final class SlidingPanelListener implements Animation.AnimationListener {
	final SlidingPanel panel;

	SlidingPanelListener(SlidingPanel panel) {
		super();
		this.panel = panel;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// The panel becomes GONE only after the fade, so it stays drawn while fading.
		this.panel.setVisibility(View.GONE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
