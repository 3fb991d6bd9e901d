/*
 * Holds the shared state for loading icons from the activity_000_icons typed array on a background
 * thread. That state is a Handler for posting results, the worker Runnable and its Thread, the
 * cache, and the list of pending IconRequest objects that IconLoaderTask drains. The Context and
 * TypedArray are held weakly, and the worker obtains the array again through reloadArray when it
 * has been cleared.
 */
package com.mivorio.dev130378.app163243;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconLoader {
    /**
     * Bound to the looper of the constructing thread, so deliveries run there; constructing on a
     * thread without a looper throws.
     */
    final Handler handler = new Handler();
    final IconLoaderTask workerRunnable = new IconLoaderTask(this, (byte) 0);
    WeakReference contextRef = null;
    WeakReference arrayRef = null;
    final IconCache cache;
    final ArrayList pendingRequests;

    private int iconArrayResId = 0;
    Thread workerThread;

    IconLoader(IconCache iconCache, Context context) {
        // The thread is created here but not started.
        this.workerThread = new Thread(this.workerRunnable);
        this.cache = iconCache;
        this.pendingRequests = new ArrayList();
        // Remembered so that reloadArray can obtain the same array again later.
        this.iconArrayResId = R.array.activity_000_icons;
        this.contextRef = new WeakReference(context);
        Resources res = context.getResources();
        if (res != null) {
            this.arrayRef = new WeakReference(res.obtainTypedArray(R.array.activity_000_icons));
        }

    }
    public final void recycleArray() {
        if (this.arrayRef != null) {
            TypedArray arr = (TypedArray) this.arrayRef.get();
            if (arr != null) {
                arr.recycle();
            }
        }

    }

    /**
     * Recycles the old array before replacing the weak reference; a null Resources leaves the
     * reference pointing at the old array.
     */
    public final void reloadArray(Resources res) {
        this.recycleArray();
        if (res != null) {
            this.arrayRef = new WeakReference(res.obtainTypedArray(this.iconArrayResId));
        }

    }
}
