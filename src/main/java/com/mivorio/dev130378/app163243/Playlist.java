package com.mivorio.dev130378.app163243;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A screen's tracks with a current index that moves by the repeat and playlist modes. Its id is
 * also the asset folder its bundled tracks are read from.
 */
public final class Playlist implements Parcelable {
    public static final Parcelable.Creator CREATOR = new PlaylistCreator();
    private static final Random random = new Random();

    final String id;
    final String name;
    final List<AudioItem> tracks;
    String ownerClass;
    /** Facts about the playlist that the managers carry over when they expand it. */
    String description;
    String link;
    String imageUrl;
    PlayerType type;
    long timestamp;
    String items;
    String header;
    String settings;
    String options;
    String extras;
    String language;
    String channel;
    private int currentIndex = -1;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    ExpandMode expandMode = ExpandMode.AUTOMATIC;
    private PlayerState playerState = PlayerState.Stopped;

    Playlist(String id, String name, List<AudioItem> tracks) {
        this.id = id;
        this.name = name;
        this.tracks = tracks;
    }

    Playlist(Parcel in, byte unused) {
        this(in.readString(), in.readString(), new ArrayList<AudioItem>());
        in.readTypedList(tracks, AudioItem.CREATOR);
        ownerClass = in.readString();
        currentIndex = in.readInt();
        repeatMode = RepeatMode.valueOf(in.readString());
        playlistMode = PlaylistMode.valueOf(in.readString());
        expandMode = ExpandMode.valueOf(in.readString());
        playerState = PlayerState.valueOf(in.readString());
    }

    /**
     * Whether the tracks of these arrays need the manager's background expansion: true when a
     * track that is not an asset names a playlist file (M3U, PLS, ASX or XSPF).
     */
    static boolean isExpandable(Context context, int typesResId, int filesResId) {
        Resources res = context.getResources();
        String[] types = res.getStringArray(typesResId);
        String[] files = res.getStringArray(filesResId);
        for (int i = 0; i < files.length && i < types.length; i++) {
            if (SourceType.valueOf(types[i]) != SourceType.ASSET && PlaylistBuilder.isPlaylistFile(files[i]))
                return true;
        }
        return false;
    }

    /** A debugging hook of the screens; it checks nothing. */
    static void checkState() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The asset folder of the bundled tracks. */
    public String getFolder() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public PlayerType getType() {
        return type;
    }

    public String getLink() {
        return link;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getItems() {
        return items;
    }

    public String getHeader() {
        return header;
    }

    public String getSettings() {
        return settings;
    }

    public String getOptions() {
        return options;
    }

    public String getExtras() {
        return extras;
    }

    public String getLanguage() {
        return language;
    }

    public String getChannel() {
        return channel;
    }

    public int size() {
        return tracks.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < tracks.size();
    }

    public AudioItem getItem(int index) {
        return isValidIndex(index) ? tracks.get(index) : null;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        if (isValidIndex(index))
            currentIndex = index;
    }

    public boolean isCurrentIndex(int index) {
        return index != -1 && index == currentIndex;
    }

    public String getUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.getUri() : null;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public String getCacheKey(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.getKey() : null;
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < tracks.size(); i++) {
            if (AudioItem.isSameItem(tracks.get(i), item))
                return i;
        }
        return -1;
    }

    public int indexOf(String uri) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getUri().equals(uri))
                return i;
        }
        return -1;
    }

    /**
     * Moves to the next track and tells whether there is one. An AUTOMATIC move (a track ended)
     * stays on the track when it repeats; in shuffle any other track comes next; in order the last
     * track wraps to the first only when all tracks repeat.
     */
    public boolean next(ExpandMode how) {
        return move(1, how);
    }

    /** Moves to the previous track, by the same rules as a MANUAL next. */
    public boolean previous() {
        return move(-1, ExpandMode.MANUAL);
    }

    private boolean move(int step, ExpandMode how) {
        int size = tracks.size();
        if (size == 0)
            return false;
        if (how == ExpandMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && currentIndex != -1)
            return true;
        int index;
        if (playlistMode == PlaylistMode.SHUFFLE && size > 1) {
            do {
                index = random.nextInt(size);
            } while (index == currentIndex);
        } else {
            index = currentIndex == -1 ? 0 : currentIndex + step;
            if (index < 0 || index >= size) {
                if (repeatMode != RepeatMode.ALL_TRACKS)
                    return false;
                index = (index + size) % size;
            }
        }
        currentIndex = index;
        return true;
    }

    /** The URI of the next track, moving there; null when there is none. */
    public String nextUri() {
        return next(ExpandMode.MANUAL) ? getCurrentItem().getUri() : null;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    public PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    public void setPlaylistMode(PlaylistMode mode) {
        playlistMode = mode;
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public void setPlayerState(PlayerState state) {
        playerState = state;
    }

    /** Whether both are the same station's playlist, whatever their tracks and state. */
    public boolean isSamePlaylist(Playlist other) {
        return other != null && id.equals(other.id);
    }

    /** Whether both are one and the same playlist object. */
    public boolean matches(Playlist other) {
        return this == other;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(name);
        out.writeTypedList(tracks);
        out.writeString(ownerClass);
        out.writeInt(currentIndex);
        out.writeString(repeatMode.name());
        out.writeString(playlistMode.name());
        out.writeString(expandMode.name());
        out.writeString(playerState.name());
    }
}
