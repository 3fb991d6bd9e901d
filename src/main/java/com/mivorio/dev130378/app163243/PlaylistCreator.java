/*
 * Parcelable creator for Playlist. createFromParcel builds a Playlist from the parcel through its
 * two-argument constructor, and newArray returns a typed Playlist array of the requested size.
 */
package com.mivorio.dev130378.app163243;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaylistCreator implements Parcelable.Creator {

	/*
	 (non-Javadoc)
	 * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
	 */

	@Override
	public final Object createFromParcel(Parcel source) {
		return new Playlist(source, (byte) 0);
	}

	/*
	 (non-Javadoc)
	 * @see android.os.Parcelable.Creator#newArray(int)
	 */

	@Override
	public final Object[] newArray(int size) {
		return new Playlist[size];
	}
}
