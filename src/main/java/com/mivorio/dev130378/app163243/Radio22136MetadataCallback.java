/*
 * Turns stream metadata for one audio item into the screen's track info. It fills the title and a
 * status text, empties artist, album and year, and sets the image URL. After updating the views
 * and setting showingTrackInfo, it prepares and shows dialog 2.
 */
package com.mivorio.dev130378.app163243;

final class Radio22136MetadataCallback implements MetadataListener2 {
    final Radio22136 radio;
    final AudioItem item;

    Radio22136MetadataCallback(Radio22136 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    /**
     * Fills the track info fields from stream metadata and shows dialog 2. Dialog 3 is removed and
     * the track info cleared first, whatever the outcome.
     */
    public final void onMetadataLoaded(StreamMetadata metaData) {
        radio.removeDialog(3);
        Radio22136.clearTrackInfo(radio);
        // A null result and the StreamMetadata.empty() instance, compared by reference, both lead
        // to a title-only display.
        if(metaData != null && metaData != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // getSongTitle() must not be null. A non-empty song title goes under the item title
            // after a blank line, for example "Title", "", "Song".
            if(metaData.getSongTitle().length() > 0)
                radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metaData.getSongTitle();
            else
                radio.trackInfoTitle = item.getTitle();
            // Five lines: online when the status is nonzero, otherwise offline, then current and
            // unique listeners, peak, maximum and bitrate.
            radio.trackInfoShoutcast = new StringBuilder()
                    .append(metaData.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(radio.getString(R.string.metadata_current_listeners, Integer.valueOf(metaData.getCurrentListeners()), Integer.valueOf(metaData.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(metaData.getPeakListeners())))
                    .append(lineSeparator)
                    .append(radio.getString(R.string.metadata_max_listeners, Integer.valueOf(metaData.getMaxListeners())))
                    .append(lineSeparator)
                    .append(radio.getString(R.string.metadata_bitrate, Integer.valueOf(metaData.getBitrate())))
                    .toString();
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // Stream metadata carries no artist, album or year, so these are always emptied here.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoImageUrl = item.getImageUrl();
        Radio22136.updateTrackInfoViews(radio);
        // Set before showDialog(2), so the dialog is built with the flag already true.
        radio.showingTrackInfo = true;
        Radio22136.prepareTrackInfoDialog(radio);
        radio.showDialog(2);
    }
}
