/*
 * An immutable value holding a stream's server statistics, built only by package code. empty()
 * returns one shared instance with a blank URI and title and zero counts, which callers detect by
 * identity.
 */
package com.mivorio.dev130378.app163243;

/**
 * A live stream's server statistics: status (0 = offline), listeners, bitrate and current song,
 * with the stream's URI.
 */
public final class StreamMetadata {
    /**
     * Its status of 0 makes this read as unavailable.
     */
    private static final StreamMetadata EMPTY = new StreamMetadata("", 0, 0, 0, 0, 0, 0, "");

    private final String uri;
    private final int status;
    /**
     * Listener counts and bitrate are stored as passed, with no range check.
     */
    private final int currentListeners;
    private final int uniqueListeners;
    private final int peakListeners;
    private final int maxListeners;
    private final int bitrate;
    private final String songTitle;

    /**
     * Package-private, so only code in this package builds instances.
     */
    StreamMetadata(String uri, int status, int currentListeners, int uniqueListeners, int peakListeners,
            int maxListeners, int bitrate, String songTitle) {
        this.uri = uri;
        this.status = status;
        this.currentListeners = currentListeners;
        this.uniqueListeners = uniqueListeners;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /** The one empty result; compare with ==. */
    public static StreamMetadata empty() {
        return EMPTY;
    }

    public String getUri() {
        return uri;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Any nonzero status counts as available, the same test TrackInfoCallback applies for its
     * online line.
     */
    public boolean isAvailable() {
        return status != 0;
    }

    public int getCurrentListeners() {
        return currentListeners;
    }

    public int getUniqueListeners() {
        return uniqueListeners;
    }

    public int getPeakListeners() {
        return peakListeners;
    }

    public int getMaxListeners() {
        return maxListeners;
    }

    public int getBitrate() {
        return bitrate;
    }

    /**
     * This is blank in the empty result, and callers test its length before showing it.
     */
    public String getSongTitle() {
        return songTitle;
    }
}
