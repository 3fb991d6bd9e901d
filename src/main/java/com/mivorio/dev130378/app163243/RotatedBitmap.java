/*
 * Holds a bitmap and the size of its bounding box at the current rotation angle, recomputed
 * whenever a non-null bitmap is set.
 */
package com.mivorio.dev130378.app163243;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Bitmap with its size after rotation.
 */
public final class RotatedBitmap {

    Bitmap bitmap;
    int rotation;
    int width;
    int height;
    int sourceWidth;
    int sourceHeight;

    public RotatedBitmap() {
        rotation = 0;
        setBitmap(null);
    }

    /**
     * Maps the source rectangle through a rotation matrix and takes the mapped bounds;
     * translations move the box but not its size, so 100x50 at 90 degrees gives 50x100.
     */
    final void computeRotatedSize() {
        Matrix matrix = new Matrix();
        matrix.preTranslate(-sourceWidth / 2, -sourceHeight / 2);
        matrix.postRotate(this.rotation);
        matrix.postTranslate(sourceWidth / 2, sourceWidth / 2);
        RectF rect = new RectF(0, 0, sourceWidth, sourceHeight);
        matrix.mapRect(rect);
        width = (int) rect.width();
        height = (int) rect.height();
    }

    /**
     * A null bitmap skips measuring and keeps the previous sizes.
     */
    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            this.sourceWidth = bitmap.getWidth();
            this.sourceHeight = bitmap.getHeight();
            computeRotatedSize();
        }
    }

}
