package com.mivorio.dev130378.app163243;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: its title and location, how that location is played, and its metadata.
 * Built by AudioItemBuilder; immutable.
 */
public final class AudioItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new AudioItemCreator();
    private static final AudioItem EMPTY = new AudioItemBuilder().build();

    final String title;
    final String uri;
    final String artist;
    final String artworkUrl;
    final String link;
    final String description;
    final SourceType sourceType;
    final int duration;

    AudioItem(AudioItemBuilder builder) {
        this.title = builder.title;
        this.uri = builder.uri;
        this.artist = builder.artist;
        this.artworkUrl = builder.artworkUrl;
        this.link = builder.link;
        this.description = builder.description;
        this.sourceType = builder.sourceType;
        this.duration = builder.duration;
    }

    AudioItem(Parcel in) {
        this.title = in.readString();
        this.uri = in.readString();
        this.artist = in.readString();
        this.artworkUrl = in.readString();
        this.link = in.readString();
        this.description = in.readString();
        this.sourceType = SourceType.valueOf(in.readString());
        this.duration = in.readInt();
    }

    /** The one empty item; compare with ==. */
    public static AudioItem empty() {
        return EMPTY;
    }

    /** Two items are the same track when both exist and their URIs and titles match. */
    public static boolean isSameItem(AudioItem a, AudioItem b) {
        return a != null && b != null && a.uri.equals(b.uri) && a.title.equals(b.title);
    }

    public boolean isSameItem(AudioItem other) {
        return isSameItem(this, other);
    }

    public String getTitle() {
        return title;
    }

    public String getUri() {
        return uri;
    }

    /** The cache key, which is the URI. */
    public String getKey() {
        return uri;
    }

    public String getArtist() {
        return artist;
    }

    /** Items carry no album or year; a track's tags are read for the track-info dialog instead. */
    public String getAlbum() {
        return "";
    }

    public String getYear() {
        return "";
    }

    public String getImageUrl() {
        return artworkUrl;
    }

    public String getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }

    public SourceType getTrackType() {
        return sourceType;
    }

    public boolean isAsset() {
        return sourceType == SourceType.ASSET;
    }

    public boolean isDownloadable() {
        return sourceType.isDownloadable();
    }

    public boolean hasShareableUri() {
        return sourceType.isShareable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(uri);
        out.writeString(artist);
        out.writeString(artworkUrl);
        out.writeString(link);
        out.writeString(description);
        out.writeString(sourceType.name());
        out.writeInt(duration);
    }
}
