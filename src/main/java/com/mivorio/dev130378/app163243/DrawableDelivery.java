/*
 * Runnable posted by IconLoaderTask after it loads and caches an icon, carrying that drawable to
 * the request's callback on the handler's thread. Because it holds the drawable itself, later
 * cache eviction does not affect it, and a null callback means nothing is delivered.
 */
package com.mivorio.dev130378.app163243;

import android.graphics.drawable.Drawable;

final class DrawableDelivery implements Runnable {
    final IconLoaderTask worker;
    final IconRequest request;
    final Drawable drawable;

    DrawableDelivery(IconLoaderTask worker, IconRequest request, Drawable drawable) {
        this.worker = worker;
        this.request = request;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        if (this.request.callback != null) {
            this.request.callback.onDrawableReady(this.drawable);
        }
    }
}
