/*
 * Rebuilds SlidingPanel$SavedState from a Parcel for the Parcelable machinery, and allocates typed
 * arrays of it.
 */
package com.mivorio.dev130378.app163243;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads SlidingPanel$SavedState back from a Parcel.
 */
final class SavedStateCreator implements Parcelable.Creator<SlidingPanel$SavedState> {
	@Override
	public final SlidingPanel$SavedState createFromParcel(Parcel in) {
		return new SlidingPanel$SavedState(in, (byte) 0);
	}

	@Override
	public final SlidingPanel$SavedState[] newArray(int size) {
		// Elements start null, and the caller fills them.
		return new SlidingPanel$SavedState[size];
	}
}
