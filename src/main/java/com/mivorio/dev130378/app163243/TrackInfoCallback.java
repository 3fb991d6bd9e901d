package com.mivorio.dev130378.app163243;

/**
 * Shows a live stream's server statistics in Radio22129's track info, under the item's title and
 * the stream's song.
 */
final class TrackInfoCallback implements MetadataListener2 {
    final Radio22129 radio;
    final AudioItem item;

    TrackInfoCallback(Radio22129 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata metadata) {
        String title = item.getTitle();
        String shoutcast = "";
        // Null and the shared empty metadata, compared by identity, leave the bare item title.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0)
                title += lineSeparator + lineSeparator + metadata.getSongTitle();
            shoutcast = radio.getString(metadata.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
                    + lineSeparator + radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())
                    + lineSeparator + radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
                    + lineSeparator + radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())
                    + lineSeparator + radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
        }
        radio.showTrackInfo(item, title, "", "", "", shoutcast);
    }
}
