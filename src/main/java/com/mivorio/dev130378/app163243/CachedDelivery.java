/*
 * Runnable posted to the loader's handler when a requested icon is already cached. On run it reads
 * the icon from the cache again at delivery time and hands it to the request's callback. The call
 * is skipped if there is no callback or the entry has since been evicted and reads back as null.
 */
package com.mivorio.dev130378.app163243;

import android.graphics.drawable.Drawable;

final class CachedDelivery implements Runnable {
    final IconLoaderTask worker;
    final IconRequest request;

    CachedDelivery(IconLoaderTask worker, IconRequest request) {
        this.worker = worker;
        this.request = request;
    }

    @Override
    public final void run() {
        if (this.request.callback != null) {
            Drawable draw = this.worker.owner.cache.getIcon(this.request.iconId);
            if (draw != null) {
                this.request.callback.onDrawableReady(draw);
            }
        }
    }
}
