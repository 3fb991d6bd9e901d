/*
 * Collects four parallel track arrays, playback modes and playlist facts, then build turns them
 * into a Playlist. In expanding mode, a non-asset track whose file name ends in a playlist
 * extension is downloaded by fetchEntries. That track is replaced by one item per entry, each
 * keeping its title, description and type. The state moves from PENDING to RUNNING, then to
 * FINISHED or FAILED. cancel may set CANCELLED from another thread, and build checks for it
 * between tracks. Optional facts wait in a spare Playlist and are copied onto the result at the
 * end.
 */
package com.mivorio.dev130378.app163243;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist. A screen builds it from its track arrays; a playlist manager builds it from
 * the same arrays in the background and expands each track that names a playlist file (M3U, PLS,
 * ASX or XSPF) into the entries that file lists.
 */
public final class PlaylistBuilder {
    private String id;
    private String name;
    private String ownerClass;
    /**
     * A Playlist with null id, name and items, used only to hold the optional fields set below
     * until build copies them one by one.
     */
    private final Playlist facts = new Playlist(null, null, null);
    /**
     * Starts empty, so build with no tracks set gives an empty playlist and never touches the null
     * title, description or type arrays.
     */
    private String[] files = new String[0];
    private String[] titles;
    private String[] descriptions;
    private String[] types;
    private ExpandMode expandMode = ExpandMode.AUTOMATIC;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private final boolean expanding;
    /**
     * Volatile so a cancel from another thread is seen by the build loop.
     */
    private volatile TaskState state = TaskState.PENDING;

    /** A builder for a screen: its tracks are taken as they are. */
    public PlaylistBuilder(Context context) {
        // Leaves id null, so build returns null until setId is called.
        this.expanding = false;
    }

    /** A builder for a playlist manager: playlist-file tracks are expanded. */
    public PlaylistBuilder(String id, String name) {
        this.id = id;
        this.name = name;
        this.expanding = true;
    }

    /**
     * Matches on the lowercased name with any query string cut off, so "list.PLS?x=1" counts as a
     * playlist file while "list.pls.mp3" does not.
     */
    static boolean isPlaylistFile(String file) {
        String path = file.toLowerCase();
        int query = path.indexOf('?');
        if (query != -1)
            path = path.substring(0, query);
        return path.endsWith(".m3u") || path.endsWith(".m3u8") || path.endsWith(".pls") || path.endsWith(".asx")
                || path.endsWith(".xspf");
    }

    public PlaylistBuilder setId(String id) {
        this.id = id;
        // Also overwrites the name, so setName must come after setId to keep a different name.
        this.name = id;
        return this;
    }

    public PlaylistBuilder setTracks(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId) {
        Resources res = context.getResources();
        return tracks(res.getStringArray(filesResId), res.getStringArray(titlesResId),
                res.getStringArray(descriptionsResId), res.getStringArray(typesResId));
    }

    /**
     * The arrays are read by index. Titles, descriptions and types must be at least as long as
     * files, and each type must name a SourceType constant, or build throws.
     */
    public PlaylistBuilder tracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.types = types;
        return this;
    }

    public PlaylistBuilder setExpandMode(ExpandMode mode) {
        this.expandMode = mode;
        return this;
    }

    public PlaylistBuilder setPlaylistMode(PlaylistMode mode) {
        this.playlistMode = mode;
        return this;
    }

    public PlaylistBuilder setRepeatMode(RepeatMode mode) {
        this.repeatMode = mode;
        return this;
    }

    public PlaylistBuilder setOwnerClass(String className) {
        this.ownerClass = className;
        return this;
    }

    public PlaylistBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public PlaylistBuilder setDescription(String description) {
        facts.description = description;
        return this;
    }

    public PlaylistBuilder setLink(String link) {
        facts.link = link;
        return this;
    }

    public PlaylistBuilder setImageUrl(String imageUrl) {
        facts.imageUrl = imageUrl;
        return this;
    }

    public PlaylistBuilder setType(PlayerType type) {
        facts.type = type;
        return this;
    }

    public PlaylistBuilder setTimestamp(long timestamp) {
        facts.timestamp = timestamp;
        return this;
    }

    public PlaylistBuilder setItems(String items) {
        facts.items = items;
        return this;
    }

    public PlaylistBuilder setHeader(String header) {
        facts.header = header;
        return this;
    }

    public PlaylistBuilder setSettings(String settings) {
        facts.settings = settings;
        return this;
    }

    public PlaylistBuilder setOptions(String options) {
        facts.options = options;
        return this;
    }

    public PlaylistBuilder setExtras(String extras) {
        facts.extras = extras;
        return this;
    }

    public PlaylistBuilder setLanguage(String language) {
        facts.language = language;
        return this;
    }

    public PlaylistBuilder setChannel(String channel) {
        facts.channel = channel;
        return this;
    }

    /**
     * Only marks the state. A running build stops before its next track, but a download already
     * under way runs to its end.
     */
    public void cancel() {
        state = TaskState.CANCELLED;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    /** The playlist, or null when it has no id, an expansion failed or it was cancelled. */
    public Playlist build() {
        // Without an id nothing is built, and the state stays PENDING.
        if (id == null)
            return null;
        state = TaskState.RUNNING;
        List<AudioItem> items = new ArrayList<AudioItem>();
        try {
            for (int i = 0; i < files.length && !isCancelled(); i++) {
                AudioItemBuilder item = new AudioItemBuilder();
                item.title = titles[i];
                item.description = descriptions[i];
                item.sourceType = SourceType.valueOf(types[i]);
                // Asset tracks are never expanded. For example, a track pointing at a PLS file
                // listing three streams becomes three items with the same title.
                if (expanding && item.sourceType != SourceType.ASSET && isPlaylistFile(files[i])) {
                    for (String entry : fetchEntries(files[i])) {
                        // One builder serves every entry of the file, with only the uri changed
                        // before each build call.
                        item.uri = entry;
                        items.add(item.build());
                    }
                } else {
                    item.uri = files[i];
                    items.add(item.build());
                }
            }
        } catch (IOException e) {
            state = TaskState.FAILED;
            return null;
        }
        // A cancel during the last track ends the loop normally, so it is checked again here.
        if (isCancelled())
            return null;
        Playlist playlist = new Playlist(id, name, items);
        playlist.ownerClass = ownerClass;
        playlist.description = facts.description;
        playlist.link = facts.link;
        playlist.imageUrl = facts.imageUrl;
        playlist.type = facts.type;
        playlist.timestamp = facts.timestamp;
        playlist.items = facts.items;
        playlist.header = facts.header;
        playlist.settings = facts.settings;
        playlist.options = facts.options;
        playlist.extras = facts.extras;
        playlist.language = facts.language;
        playlist.channel = facts.channel;
        playlist.expandMode = expandMode;
        playlist.setPlaylistMode(playlistMode);
        playlist.setRepeatMode(repeatMode);
        state = TaskState.FINISHED;
        return playlist;
    }

    /** Downloads a playlist file and lists its entries, read by its content type or its name. */
    private static List<String> fetchEntries(String file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(file).openConnection();
        // Ten-second connect and read timeouts make a silent server raise an IOException instead
        // of holding the build.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            // The size check runs after each read, so the kept text stays under 1,004,096 bytes.
            // Longer files are cut without error.
            for (int n; (n = in.read(buffer)) != -1 && out.size() < 1000000; )
                out.write(buffer, 0, n);
        } finally {
            in.close();
        }
        // Decoded as UTF-8 whatever charset the server reports.
        String text = out.toString("UTF-8");
        String path = file.toLowerCase();
        List<String> entries;
        // The content type is tried first, then a substring of the lowercased name. So "a.pls.m3u"
        // is read as PLS, and anything unmatched, .m3u and .m3u8 included, is read as M3U.
        if (ContentTypeChecker.hasContentType(connection, PlsPlaylist.mimeTypes) || path.contains(".pls"))
            entries = PlsPlaylist.parse(text);
        else if (ContentTypeChecker.hasContentType(connection, AsxPlaylist.mimeTypes) || path.contains(".asx"))
            entries = AsxPlaylist.parse(text);
        else if (ContentTypeChecker.hasContentType(connection, XspfPlaylist.mimeTypes) || path.contains(".xspf"))
            entries = XspfPlaylist.parse(text);
        else
            entries = M3uPlaylist.parse(text);
        // An empty list counts as a failure, so build returns null rather than silently dropping
        // the track.
        if (entries.isEmpty())
            throw new IOException("No entries in " + file);
        return entries;
    }
}
