/*
 * Sets a view to GONE when an animation ends; start and repeat events are ignored.
 */
package com.mivorio.dev130378.app163243;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class HideAfterAnimationListener implements Animation.AnimationListener {

    /**
     * Held weakly so the listener does not keep the view alive; if the view has been collected,
     * the end event does nothing.
     */
    final WeakReference viewRef;
    final int hiddenVisibility;

    public HideAfterAnimationListener(View view) {
        viewRef = new WeakReference(view);
        hiddenVisibility = View.GONE;
    }

    public final void onAnimationEnd(Animation animation) {
        View target = (View) viewRef.get();
        if (target != null)
            target.setVisibility(hiddenVisibility);
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationStart(Animation animation) {
    }

}
