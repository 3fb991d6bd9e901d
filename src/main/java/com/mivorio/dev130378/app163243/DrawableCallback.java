/*
 * Receives a loaded icon drawable; IconLoaderTask's deliveries call it on the thread whose looper
 * the loader's Handler is bound to.
 */
package com.mivorio.dev130378.app163243;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
    void onDrawableReady(Drawable drawable);
}
