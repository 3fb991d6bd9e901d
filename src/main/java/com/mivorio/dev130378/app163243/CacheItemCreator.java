/*
 * Rebuilds CacheItem objects from a Parcel for Android's parceling machinery, and allocates typed
 * CacheItem arrays of the requested size.
 */
package com.mivorio.dev130378.app163243;

import android.os.Parcel;
import android.os.Parcelable;

/** Creates CacheItem objects from a parcelable. */
final class CacheItemCreator implements Parcelable.Creator<Object> {

    @Override
    public Object createFromParcel(Parcel in) {
        return new CacheItem(in);
    }

    @Override
    public CacheItem[] newArray(int size) {
        return new CacheItem[size];
    }
}
