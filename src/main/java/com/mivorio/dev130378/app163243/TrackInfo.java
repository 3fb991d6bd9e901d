/*
 * An immutable tag record built by TrackInfoBuilder. The shared empty instance has every field set
 * to "", so callers can read any getter without null checks.
 */
package com.mivorio.dev130378.app163243;

/** The tags of one audio file, as read for the track-info dialog. */
public final class TrackInfo {
    /**
     * Built with no tags set, so all its fields are "".
     */
    private static final TrackInfo EMPTY = new TrackInfoBuilder().build();

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String genre;
    private final String uri;

    /**
     * Package-private; code outside the package goes through TrackInfoBuilder.
     */
    TrackInfo(String title, String artist, String album, String year, String duration, String genre, String uri) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
        this.uri = uri;
    }

    /** The one empty result; compare with ==. */
    public static TrackInfo empty() {
        // Each call returns the same object, which RemoteInfoTask also returns on a failed read.
        return EMPTY;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    public String getGenre() {
        return genre;
    }

    public String getUri() {
        return uri;
    }
}
