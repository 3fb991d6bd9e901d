/*
 * A fluent builder. Each setter stores its value, with null turned into "", and returns the same
 * builder for chaining; build() copies the current values into a new TrackInfo.
 */
package com.mivorio.dev130378.app163243;

/** Collects tags for a TrackInfo; a tag that is not set, or set to null, reads "". */
public final class TrackInfoBuilder {
    /**
     * These defaults matter because a tag may never be set; RemoteInfoTask sets no duration, so it
     * stays "".
     */
    private String title = "";
    private String artist = "";
    private String album = "";
    private String year = "";
    private String duration = "";
    private String genre = "";
    private String uri = "";

    /**
     * Null becomes ""; any other value, including "", passes unchanged.
     */
    private static String text(String value) {
        return value != null ? value : "";
    }

    public TrackInfoBuilder title(String title) {
        this.title = text(title);
        return this;
    }

    public TrackInfoBuilder artist(String artist) {
        this.artist = text(artist);
        return this;
    }

    public TrackInfoBuilder album(String album) {
        this.album = text(album);
        return this;
    }

    public TrackInfoBuilder year(String year) {
        this.year = text(year);
        return this;
    }

    public TrackInfoBuilder duration(String duration) {
        this.duration = text(duration);
        return this;
    }

    public TrackInfoBuilder genre(String genre) {
        this.genre = text(genre);
        return this;
    }

    public TrackInfoBuilder uri(String uri) {
        this.uri = text(uri);
        return this;
    }

    /**
     * The builder is not reset, so repeated calls give equal but separate records.
     */
    public TrackInfo build() {
        return new TrackInfo(title, artist, album, year, duration, genre, uri);
    }
}
