/*
 * Shows stream metadata for an item in the track info dialog. It closes dialog 3, resets the
 * fields and takes the title from the item. With usable metadata it appends the song title and
 * builds a multi-line status text; otherwise that text is empty. Artist, album and year are always
 * blank, and dialog 2 opens last.
 */
package com.mivorio.dev130378.app163243;

final class TrackInfoFetchCallback implements MetadataListener2 {
    private final Radio22128 radio;
    private final AudioItem item;

    TrackInfoFetchCallback(Radio22128 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onMetadataLoaded(StreamMetadata result) {
        radio.removeDialog(3);
        Radio22128.resetTrackInfo(radio);

        // A null result, or the instance returned by StreamMetadata.empty() compared by reference,
        // counts as no metadata.
        if (result == null || result == StreamMetadata.empty()) {
            radio.trackTitle = item.getTitle();
            radio.trackShoutcast = "";
        } else {
            String newline = System.getProperty("line.separator");

            if (result.getSongTitle().length() > 0) {
                // For example, item title Station and song Tune give Station, a blank line, then
                // Tune.
                radio.trackTitle = item.getTitle() + newline + newline + result.getSongTitle();
            } else {
                radio.trackTitle = item.getTitle();
            }

            StringBuilder details = new StringBuilder();
            // A non-zero status reads as online and zero as offline; four lines follow for current
            // and unique, peak and max listeners and bitrate, with no trailing separator.
            details.append(result.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline));
            details.append(newline);

            details.append(radio.getString(R.string.metadata_current_listeners, Integer.valueOf(result.getCurrentListeners()), Integer.valueOf(result.getUniqueListeners())));
            details.append(newline);

            details.append(radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(result.getPeakListeners())));
            details.append(newline);

            details.append(radio.getString(R.string.metadata_max_listeners, Integer.valueOf(result.getMaxListeners())));
            details.append(newline);

            details.append(radio.getString(R.string.metadata_bitrate, Integer.valueOf(result.getBitrate())));
            radio.trackShoutcast = details.toString();
        }

        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackInfoLink = item.getLink();
        Radio22128.refreshTrackInfoViews(radio);
        radio.showingTrackInfo = true;
        Radio22128.prepareTrackInfoDialog(radio);
        radio.showDialog(2);
    }
}
