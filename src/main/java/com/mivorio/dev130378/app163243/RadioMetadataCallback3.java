/*
 * Turns loaded stream metadata for one item into the track-info dialog. It removes dialog 3,
 * clears old info, then builds a title and a multi-line status block from the metadata and shows
 * dialog 2. When no usable metadata arrives, only the item title is filled in.
 */
package com.mivorio.dev130378.app163243;

final class RadioMetadataCallback3 implements MetadataListener2 {

    final Radio5546 radio;

    final AudioItem item;

    RadioMetadataCallback3(Radio5546 radio5546, AudioItem audioItem) {
        this.radio = radio5546;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata loadResult) {
        this.radio.removeDialog(3);
        Radio5546.clearTrackInfo(this.radio);
        // Compared by reference, so only the object StreamMetadata.empty() returns counts as empty. In
        // that case only the item title is shown.
        if (loadResult == null || loadResult == StreamMetadata.empty()) {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        } else {
            // Uses the platform line separator; with "\n" the title reads as the item title, a
            // blank line, then the song title.
            String property = System.getProperty("line.separator");
            if (loadResult.getSongTitle().length() > 0) {
                this.radio.trackInfoTitle = this.item.getTitle() + property + property + loadResult.getSongTitle();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }
            StringBuilder sb = new StringBuilder();
            // A status of 0 reads as offline and any other value as online.
            sb.append(loadResult.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline));
            sb.append(property);
            // Each figure goes on its own line; the current-listeners string takes two arguments,
            // current listeners then unique listeners.
            sb.append(this.radio.getString(R.string.metadata_current_listeners, Integer.valueOf(loadResult.getCurrentListeners()), Integer.valueOf(loadResult.getUniqueListeners())));
            sb.append(property);
            sb.append(this.radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(loadResult.getPeakListeners())));
            sb.append(property);
            sb.append(this.radio.getString(R.string.metadata_max_listeners, Integer.valueOf(loadResult.getMaxListeners())));
            sb.append(property);
            sb.append(this.radio.getString(R.string.metadata_bitrate, Integer.valueOf(loadResult.getBitrate())));
            this.radio.trackInfoShoutcast = sb.toString();
        }
        // Artist, album and year are blanked on both paths, since this metadata fills none of
        // them.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoUrl = this.item.getUri();
        Radio5546.updateTrackInfoViews(this.radio);
        // The flag is set before showDialog(2), after the views and dialog have been prepared.
        this.radio.showingTrackInfo = true;
        Radio5546.prepareTrackInfoDialog(this.radio);
        this.radio.showDialog(2);
    }
}
