/*
 * DrawableCallback that places a loaded drawable into an ImageView held by soft reference. The
 * view's tag acts as a ticket: the drawable is applied only while the tag is still the Integer
 * equal to tagId.
 */
package com.mivorio.dev130378.app163243;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class DrawableImageTarget implements DrawableCallback {
    private final SoftReference imageRef;
    private final int tagId;

    public DrawableImageTarget(ImageView image, int tagId) {
        this.imageRef = new SoftReference(image);
        this.tagId = tagId;
    }

    @Override
    public final void onDrawableReady(Drawable drawable) {
        ImageView imageView = (ImageView) this.imageRef.get();
        if (imageView != null) {
            // Only apply the drawable if the view still expects this icon
            Object tagObj = imageView.getTag();
            // A reused view whose tag was changed from 3 to 7 rejects a late icon for 3. Clearing
            // the tag first makes a second delivery for the same id do nothing.
            if (tagObj != null && tagObj instanceof Integer && ((Integer) tagObj).intValue() == this.tagId) {
                imageView.setTag((Object) null);
                imageView.setImageDrawable(drawable);
            }
        }

    }
}
