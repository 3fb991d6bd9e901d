/*
 * Reads the title, artist, album, year and genre tags of the file at the first URI on a background
 * thread, then hands the resulting TrackInfo to the listener on the main thread. Cancelling drops
 * the listener, so a late result is never delivered.
 */
package com.mivorio.dev130378.app163243;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/** Reads the tags of an audio file at a URL and reports them to the listener unless cancelled. */
public final class RemoteInfoTask extends AsyncTask<String, Void, TrackInfo> implements TrackInfoTask {
    /**
     * Not final because onCancelled clears it.
     */
    private TrackInfoListener listener;

    public RemoteInfoTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(String... uris) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // An empty header map selects the network form of setDataSource, and a bad or
            // unreachable URI throws here.
            retriever.setDataSource(uris[0], new HashMap<String, String>());
            return new TrackInfoBuilder()
                    .title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .artist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST))
                    .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                    .uri(uris[0])
                    .build();
        } catch (RuntimeException e) {
            // Any read failure yields the shared empty result instead of propagating.
            return TrackInfo.empty();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onCancelled() {
        listener = null;
    }

    @Override
    protected void onPostExecute(TrackInfo trackInfo) {
        // Both checks guard against delivery after cancellation.
        if (!isCancelled() && listener != null)
            listener.onTrackInfoLoaded(trackInfo);
    }
}
