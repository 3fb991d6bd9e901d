/*
 * IconCache backed by Picasso's LruCache, which stores Bitmaps keyed by the icon id as a decimal
 * string. Writes turn any drawable into a bitmap. Reads wrap the stored bitmap in a new
 * BitmapDrawable using the resources of a weakly held context. hasIcon checks only the bitmap, so
 * it can be true while getIcon returns null once the context is gone.
 */
package com.mivorio.dev130378.app163243;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruIconCache implements IconCache {
    private final LruCache lruCache;
    private WeakReference contextRef = null;

    public LruIconCache(Context context) {
        // Picasso's context constructor picks the byte limit from the device's memory, so entries
        // can be evicted at any time.
        this.lruCache = new LruCache(context);
        this.contextRef = new WeakReference(context);
    }

    @Override
    public final Drawable getIcon(int iconId) {
        // Id 42 is stored and looked up under the key "42".
        Bitmap bitmap = (Bitmap) this.lruCache.get(Integer.toString(iconId));
        Resources res = null;
        Context context;
        if (this.contextRef != null) {
            context = (Context) this.contextRef.get();
            if (context != null) {
                res = context.getResources();
            }
        }

        if (bitmap != null && res != null) {
            // Each call returns a fresh BitmapDrawable over the cached bitmap, so callers can
            // change bounds or state without affecting one another.
            return new BitmapDrawable(res, bitmap);
        } else {
            return null;
        }
    }

    @Override
    public final void putIcon(int iconId, Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Render non-bitmap drawables into a bitmap of at least 1x1
            int width = drawable.getIntrinsicWidth();
            if (width <= 0) {
                width = 1;
            }

            int height = drawable.getIntrinsicHeight();
            if (height <= 0) {
                height = 1;
            }

            // A drawable with no intrinsic size (-1 by -1) becomes a 1x1 bitmap, while a 48x32
            // drawable is drawn at 48x32.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds must be set before drawing; a drawable's default bounds are empty and would
            // paint nothing.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        if (bitmap != null) {
            this.lruCache.set(Integer.toString(iconId), bitmap);
        }

    }

    @Override
    public final boolean hasIcon(int iconId) {
        return this.lruCache.get(Integer.toString(iconId)) != null;
    }
}
