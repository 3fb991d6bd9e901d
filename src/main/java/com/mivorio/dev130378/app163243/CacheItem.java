package com.mivorio.dev130378.app163243;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One entry of the audio cache: the cached file's path, its state, download progress and whether
 * the file is available. Serializable so AudioCacheSaver can write the map to a file.
 */
public final class CacheItem implements Parcelable, Serializable {
    public static final Parcelable.Creator CREATOR = new CacheItemCreator();
    private static final CacheItem EMPTY = new CacheItemBuilder().build();

    int progress;
    CacheItemState state;
    boolean available;
    String filePath;

    CacheItem(CacheItemBuilder builder) {
        this.progress = builder.progress;
        this.state = builder.state != null ? builder.state : CacheItemState.NONE;
        this.available = builder.available;
        this.filePath = builder.filePath;
    }

    CacheItem(Parcel in) {
        this.progress = in.readInt();
        this.state = CacheItemState.valueOf(in.readString());
        this.available = in.readInt() != 0;
        this.filePath = in.readString();
    }

    /** The entry of a URI the cache doesn't hold; never changed. */
    public static CacheItem empty() {
        return EMPTY;
    }

    public CacheItemState getState() {
        return state;
    }

    public boolean isAvailable() {
        return available;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(progress);
        out.writeString(state.name());
        out.writeInt(available ? 1 : 0);
        out.writeString(filePath);
    }
}
