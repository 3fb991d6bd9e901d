/*
 * AsyncTask that reads track tags from an asset file descriptor off the main thread and passes the
 * resulting TrackInfo to a listener on the main thread. doInBackground hands the first parameter
 * to extractMetadata, which fills a TrackInfoBuilder from MediaMetadataRetriever.
 * TrackInfo.empty() is returned instead when there is no descriptor or reading fails. Cancelling
 * drops the listener, and onPostExecute also checks isCancelled, so a cancelled task does not
 * report.
 */
package com.mivorio.dev130378.app163243;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataTask extends AsyncTask implements MetadataCallback {
    private TrackInfoListener listener;

    public MetadataTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Only the first descriptor is used. The retriever reads from its start offset for its length,
     * which allows reading an entry stored inside a larger file.
     */
    private static TrackInfo extractMetadata(AssetFileDescriptor... assetFileDescs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        // A null descriptor goes straight to TrackInfo.empty().
        if (assetFileDescs[0] != null) {
            try {
                AssetFileDescriptor afd = assetFileDescs[0];
                retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // Fall back to the album artist when no artist is set
                return new TrackInfoBuilder()
                        .title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .artist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                        .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                        .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                        .duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                        .build();
            } catch (IllegalArgumentException e) {
                // The exception is only printed; after the finally block, control falls through to
                // the empty result.
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including the successful return, so the retriever is always
                // released and the asset's descriptor closed.
                try { retriever.release(); } catch (java.io.IOException e) { }
                // Because the descriptor is closed here, whoever starts the task gives up the
                // descriptor along with it.
                try { assetFileDescs[0].close(); } catch (java.io.IOException e) { }
            }
        }

        return TrackInfo.empty();
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Only params[0] is used; execute(afd) passes the descriptor as the single element.
        return extractMetadata((AssetFileDescriptor) params[0]);
    }

    @Override
    protected final void onCancelled() {
        // Drops the listener so the cancelled task no longer holds a reference to it.
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        TrackInfo trackInfo = (TrackInfo)result;
        // Both guards are needed: a cancelled task's listener is already null, and the isCancelled
        // check also covers a cancel that lands before onCancelled runs.
        if (!this.isCancelled() && this.listener != null) {
            this.listener.onTrackInfoLoaded(trackInfo);
        }

    }
}
