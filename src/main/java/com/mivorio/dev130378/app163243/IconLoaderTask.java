/*
 * Worker body that drains IconLoader's pending request list from the front, one request at a time.
 * A request whose icon is already cached is answered by posting a CachedDelivery. Otherwise the
 * drawable is read from the icon TypedArray at the request's id, stored in the cache and posted in
 * a DrawableDelivery. Both kinds of result reach callbacks through the owner's Handler.
 */
package com.mivorio.dev130378.app163243;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoaderTask implements Runnable {
    final IconLoader owner;

    private IconLoaderTask(IconLoader owner) {
        this.owner = owner;
    }

    IconLoaderTask(IconLoader owner, byte unused) {
        this(owner);
    }

    @Override
    public final void run() {
        // Locks on this task object, so concurrent runs of the same task take turns draining the
        // list.
        synchronized (this) {
            while (this.owner.pendingRequests.size() > 0) {
                // Taking index 0 serves requests in the order they were added; null entries are
                // dropped.
                IconRequest request = (IconRequest) this.owner.pendingRequests.remove(0);
                if (request != null) {
                    // Both checks must pass. With LruIconCache, getIcon returns null once its
                    // context is gone even while hasIcon is true, and the icon is then loaded
                    // afresh.
                    if (this.owner.cache.hasIcon(request.iconId) && this.owner.cache.getIcon(request.iconId) != null) {
                        this.owner.handler.post(new CachedDelivery(this, request));
                    } else {
                        Context context = null;
                        TypedArray iconArray = null;
                        if (this.owner.contextRef != null) {
                            context = (Context) this.owner.contextRef.get();
                        }

                        if (this.owner.arrayRef != null) {
                            iconArray = (TypedArray) this.owner.arrayRef.get();
                        }

                        // The icon array may have been collected; obtain it again
                        if (iconArray == null && context != null) {
                            this.owner.reloadArray(context.getResources());
                            if (this.owner.arrayRef != null) {
                                iconArray = (TypedArray) this.owner.arrayRef.get();
                            }
                        }

                        // The id must be at least 0, below the array length and below 16777215.
                        // For example, id 5 with a 4-entry array is skipped and gets no callback.
                        if (context != null && iconArray != null && request != null && request.iconId >= 0 && request.iconId < 16777215 && request.iconId < iconArray.length()) {
                            // A missing resource at that index is caught and ignored, so the
                            // request gets no callback.
                            try {
                                Drawable draw = iconArray.getDrawable(request.iconId);
                                if (draw != null) {
                                    // Caching before posting lets a repeat request queued behind
                                    // this one be answered from the cache.
                                    this.owner.cache.putIcon(request.iconId, draw);
                                    this.owner.handler.post(new DrawableDelivery(this, request, draw));
                                }
                            } catch (Resources.NotFoundException e) {
                            }
                        }
                    }
                }
            }

        }
    }
}
