/*
 * Writes a Playlist to a private file as one JSON object: id, name, owner, three modes, current
 * index and an items array of per-track fields. Loading runs in two steps on one instance: open
 * reads the file's bytes and last-modified time, then readPlaylist parses them, so open must come
 * first. Each step records RUNNING, then FINISHED or FAILED, in state. A CANCELLED set from
 * another thread stops open's read loop.
 */
package com.mivorio.dev130378.app163243;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads a playlist from, and saves it to, a JSON file in the app's private files. open reads the
 * file and its date; readPlaylist then parses what was read.
 */
public final class PlaylistFileStore {
    /** When the file opened was last written, in ms. */
    long timestamp;
    /** Set to CANCELLED from another thread to stop a load. */
    volatile TaskState state = TaskState.PENDING;
    /**
     * Set only by the one-argument constructor and read only by save.
     */
    private Playlist playlist;
    /**
     * Raw file contents left by open for readPlaylist.
     */
    private String text;

    public PlaylistFileStore() {
    }

    public PlaylistFileStore(Playlist playlist) {
        this.playlist = playlist;
    }

    public void open(Context context, String filename) throws FileNotFoundException, IOException {
        state = TaskState.RUNNING;
        // The File is used only for its last-modified time; the bytes come through openFileInput.
        File file = context.getFileStreamPath(filename);
        FileInputStream in;
        try {
            in = context.openFileInput(filename);
        } catch (FileNotFoundException e) {
            // A missing file is marked FAILED before the exception is passed on.
            state = TaskState.FAILED;
            throw e;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // A cancel stops the loop after the current chunk. The partial text and timestamp are
            // still stored, and the state stays CANCELLED instead of becoming FINISHED.
            for (int n; (n = in.read(buffer)) != -1 && !isCancelled(); )
                out.write(buffer, 0, n);
            text = out.toString("UTF-8");
            timestamp = file.lastModified();
        } catch (IOException e) {
            state = TaskState.FAILED;
            throw e;
        } finally {
            in.close();
        }
        if (!isCancelled())
            state = TaskState.FINISHED;
    }

    /** The playlist of the file opened; IOException when it is not a playlist file. */
    public Playlist readPlaylist(Context context) throws IOException {
        try {
            JSONObject json = new JSONObject(text);
            JSONArray array = json.getJSONArray("items");
            List<AudioItem> items = new ArrayList<AudioItem>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                AudioItemBuilder item = new AudioItemBuilder();
                // Title, uri and type are required, and a missing one fails the load. The optional
                // fields fall back to empty strings and a duration of 0. Because org.json drops
                // keys put with null, a null artist saved by save reads back as "".
                item.title = o.getString("title");
                item.uri = o.getString("uri");
                item.artist = o.optString("artist");
                item.artworkUrl = o.optString("artworkUrl");
                item.link = o.optString("link");
                item.description = o.optString("description");
                item.sourceType = SourceType.valueOf(o.getString("type"));
                item.duration = o.optInt("duration");
                items.add(item.build());
            }
            Playlist p = new Playlist(json.getString("id"), json.getString("name"), items);
            // The null default keeps a playlist saved without an owner reading back as null, not
            // an empty string.
            p.ownerClass = json.optString("owner", null);
            p.expandMode = ExpandMode.valueOf(json.getString("expandMode"));
            p.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
            p.setPlaylistMode(PlaylistMode.valueOf(json.getString("playlistMode")));
            p.setCurrentIndex(json.getInt("currentIndex"));
            return p;
        } catch (JSONException e) {
            state = TaskState.FAILED;
            throw new IOException(e);
        } catch (IllegalArgumentException e) {
            state = TaskState.FAILED;
            throw new IOException(e);
        }
    }

    public void save(Context context, String filename) throws IOException {
        state = TaskState.RUNNING;
        try {
            JSONArray array = new JSONArray();
            for (AudioItem item : playlist.tracks) {
                array.put(new JSONObject().put("title", item.title).put("uri", item.uri).put("artist", item.artist)
                        .put("artworkUrl", item.artworkUrl).put("link", item.link).put("description", item.description)
                        .put("type", item.sourceType.name()).put("duration", item.duration));
            }
            JSONObject json = new JSONObject().put("id", playlist.getId()).put("name", playlist.getName())
                    .put("owner", playlist.ownerClass).put("expandMode", playlist.expandMode.name())
                    .put("repeatMode", playlist.getRepeatMode().name())
                    .put("playlistMode", playlist.getPlaylistMode().name())
                    .put("currentIndex", playlist.getCurrentIndex()).put("items", array);
            // MODE_PRIVATE replaces any earlier file of this name whole.
            FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                out.write(json.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            // FINISHED is set only after the stream has been written and closed.
            state = TaskState.FINISHED;
        } catch (IOException e) {
            state = TaskState.FAILED;
            throw e;
        } catch (JSONException e) {
            state = TaskState.FAILED;
            throw new IOException(e);
        }
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean hasFailed() {
        return state == TaskState.FAILED;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }
}
