/*
 * Maps each source URI to its CacheItem and works out where cached audio lives on external
 * storage. Each setter goes through edit, so writing to an unknown URI creates its entry, while
 * the getters hand back CacheItem.empty() for one and add nothing. Only status changes reach the
 * listener. The parcel form is the entry count followed by each key and its item, which is how the
 * map crosses to the saver and back from the loader.
 */
package com.mivorio.dev130378.app163243;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The audio cache: source URI to CacheItem, with the cached files in a folder on external storage.
 * Setting a status tells the listener. Parcelable so it travels to AudioCacheSaver and back from
 * AudioCacheLoader.
 */
public final class AudioCacheMap implements PendingTask, Parcelable {
    /**
     * A single shared instance; anything written to it is seen by every user of EMPTY.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            // Must read in the same order writeToParcel writes: the count first, then a key and
            // its CacheItem for each entry.
            for (int i = in.readInt(); i > 0; i--) {
                map.items.put(in.readString(), new CacheItem(in));
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };

    /**
     * Left package-visible because AudioCacheLoader and AudioCacheSaver read and write this map
     * directly.
     */
    final HashMap<String, CacheItem> items = new HashMap<>();

    /**
     * Not written to the parcel, so a map rebuilt from a parcel has no listener until one is set.
     */
    private CacheListener listener;

    public AudioCacheMap() {
    }

    // The entry for fromUri, added when the map has none.
    private CacheItem edit(String fromUri) {
        CacheItem item = items.get(fromUri);
        if (item == null) {
            item = new CacheItemBuilder().build();
            items.put(fromUri, item);
        }
        return item;
    }

    @Override
    public boolean containsItem(String fromUri) {
        return items.containsKey(fromUri);
    }

    @Override
    public String getCacheDirectory() {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.mivorio.dev130378.app163243/cache/audio").getPath();
    }

    @Override
    public boolean isCached(String fromUri) {
        // A URI with no entry reports the empty item's values instead of failing.
        return getItem(fromUri).available;
    }

    @Override
    public CacheItemState getStatus(String fromUri) {
        return getItem(fromUri).state;
    }

    @Override
    public CacheItem getItem(String fromUri) {
        CacheItem item = items.get(fromUri);
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public String getTempPath(String fromUri) {
        // Derived from the stored file path, so it is only meaningful once setFilePath has run for
        // that URI.
        return getFilePath(fromUri) + ".tmp";
    }

    /** A new file name in the cache folder, unique for each call, keeping the URI's file name. */
    @Override
    public String createFilePath(String fromUri) {
        // For a URI ending in /song.mp3 this gives a path ending in <random UUID>_song.mp3 inside
        // the audio cache folder, so two downloads of the same URI never share a file.
        return new File(getCacheDirectory(), UUID.randomUUID() + "_" + Uri.parse(fromUri).getLastPathSegment()).getPath();
    }

    @Override
    public String getFilePath(String fromUri) {
        return getItem(fromUri).filePath;
    }

    @Override
    public void setItem(String fromUri, int progress, CacheItemState status) {
        edit(fromUri).progress = progress;
        setStatus(fromUri, status);
    }

    @Override
    public void setStatus(String fromUri, CacheItemState status) {
        // The state is stored before the listener is told, so a listener that reads it back sees
        // the new value.
        edit(fromUri).state = status;
        if (listener != null) {
            listener.onCacheStatusChanged(fromUri, status);
        }
    }

    @Override
    public void setFilePath(String fromUri, String filePath) {
        edit(fromUri).filePath = filePath;
    }

    @Override
    public void setProgress(String fromUri, int progress) {
        edit(fromUri).progress = progress;
    }

    @Override
    public void setAvailable(String fromUri, boolean available) {
        edit(fromUri).available = available;
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            out.writeString(entry.getKey());
            entry.getValue().writeToParcel(out, flags);
        }
    }
}
