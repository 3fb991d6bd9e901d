/*
 * Checks ImageViewTouch on a 200 by 100 bitmap laid out in a view of the same size: a double tap
 * must zoom it to scale 2, and a long drag must pan it only as far as its bounds allow. Touches go
 * straight to onTouchEvent with explicit event times, so gesture timing is set by the test rather
 * than the clock.
 */
package com.mivorio.dev130378.app163243;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ImageViewTouchTest {

    @Test
    public void zoomsOnADoubleTapAndPansWithinItsBounds() {
        ImageViewTouch view = new ImageViewTouch(RuntimeEnvironment.getApplication(), null);
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 100);

        // The two taps are 50 ms apart at the same spot, well within the platform's double-tap
        // timeout.
        touch(view, MotionEvent.ACTION_DOWN, 0, 50);
        touch(view, MotionEvent.ACTION_UP, 50, 50);
        touch(view, MotionEvent.ACTION_DOWN, 100, 50);
        touch(view, MotionEvent.ACTION_UP, 150, 50);
        ShadowLooper.idleMainLooper(); // runs the zoom animation to its end
        // The image fits the view at scale 1, so scale 2 makes it 400 by 200.
        assertEquals(2f, view.getScale(), 0.001f);

        // A drag far to the right, held still before the finger lifts (no fling), stops where the
        // image's left edge meets the view's.
        touch(view, MotionEvent.ACTION_DOWN, 1000, 50);
        // The finger moves 500 px right, then holds at x 550 for about 950 ms before lifting, so
        // the release velocity is near zero.
        touch(view, MotionEvent.ACTION_MOVE, 1050, 550);
        touch(view, MotionEvent.ACTION_MOVE, 2000, 550);
        touch(view, MotionEvent.ACTION_UP, 2050, 550);
        ShadowLooper.idleMainLooper();
        RectF image = new RectF(0, 0, 200, 100);
        // Mapping the bitmap's own rectangle through the image matrix gives its on-screen bounds.
        view.getImageMatrix().mapRect(image);
        assertEquals(0f, image.left, 0.001f);
        // At scale 2 the image is 400 wide; with its left edge pinned at 0, the right edge lands
        // at 400.
        assertEquals(400f, image.right, 0.001f);
    }

    /**
     * Every event shares down time 0 and y 50; only the action, event time and x vary.
     */
    private static void touch(View view, int action, long time, float x) {
        view.onTouchEvent(MotionEvent.obtain(0, time, action, x, 50, 0));
    }
}
