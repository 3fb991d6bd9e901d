/*
 * Rebuilds AudioItem objects from a Parcel for Android's parceling machinery, and allocates typed
 * AudioItem arrays of the requested size.
 */
package com.mivorio.dev130378.app163243;

import android.os.Parcel;
import android.os.Parcelable;

/** Creates AudioItem objects from a parcelable. */
final class AudioItemCreator implements Parcelable.Creator<Object> {

    @Override
    public Object createFromParcel(Parcel in) {
        return new AudioItem(in);
    }

    @Override
    public AudioItem[] newArray(int size) {
        return new AudioItem[size];
    }
}
