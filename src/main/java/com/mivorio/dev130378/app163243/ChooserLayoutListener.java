/*
 * Runs after each global layout pass in the chooser view's tree.
 */
package com.mivorio.dev130378.app163243;

import android.view.ViewTreeObserver;

/**
 * Keeps the activity chooser popup in step with the view's visibility.
 */
final class ChooserLayoutListener
        implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityChooserView chooserView;

    ChooserLayoutListener(ActivityChooserView chooserView) {

        this.chooserView = chooserView;
    }

    @Override
    public final void onGlobalLayout() {
        // Acts only when c() is true: the object from f() is dismissed once the view is no longer
        // shown on screen and shown again otherwise, and a non-null a is told of the change only
        // on the showing side.
        if (this.chooserView.c()) {
            if (!this.chooserView.isShown()) {
                this.chooserView.f().dismiss();
            } else {
                this.chooserView.f().show();
                if (this.chooserView.a != null) {
                    this.chooserView.a.subUiVisibilityChanged(true);
                }
            }
        }
    }
}
