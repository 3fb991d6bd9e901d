/*
 * Runnable that starts an animation on a view at a later time, holding the view through a weak
 * reference so a queued run does not keep a discarded view reachable.
 */
package com.mivorio.dev130378.app163243;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
    private final WeakReference viewRef;
    private final Animation animation;

    public AnimationStarter(View view, Animation animation) {
        this.viewRef = new WeakReference(view);
        this.animation = animation;
    }

    @Override
    public final void run() {
        View view = (View) this.viewRef.get();
        Animation animation = this.animation;
        // 8 is View.GONE. A view that is only INVISIBLE still gets the animation, while a
        // collected view or a null animation means nothing runs.
        if (view != null && animation != null && view.getVisibility() != 8) {
            view.startAnimation(animation);
        }

    }
}
