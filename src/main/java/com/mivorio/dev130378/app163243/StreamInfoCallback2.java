/*
 * Turns stream metadata into the radio's track-info fields and shows dialog 2 after removing
 * dialog 3. The title is the item's title, with the song title below it after a blank line when
 * the metadata has one; trackInfoShoutcast lists online status, listener counts and bitrate from
 * string resources. Null metadata, or the object StreamMetadata.empty() returns, yields the bare
 * title and empty status text.
 */
package com.mivorio.dev130378.app163243;

final class StreamInfoCallback2 implements MetadataListener2 {

    final Radio5547 radio;
    final AudioItem item;

    StreamInfoCallback2(Radio5547 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata metadata) {
        this.radio.removeDialog(3);
        Radio5547.clearTrackInfo(this.radio);
        // The empty case is a reference comparison with what StreamMetadata.empty() returns.
        if((metadata == null) || (metadata == StreamMetadata.empty()))
        {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        }
        else
        {
            String lineSeparator = System.getProperty("line.separator");
            StringBuffer text;
            // Example: item "My Station" and song "Song" give "My Station", two line separators,
            // then "Song".
            if(metadata.getSongTitle().length() > 0)
            {
                text = new StringBuffer();
                text.append(this.item.getTitle());
                text.append(lineSeparator);
                text.append(lineSeparator);
                text.append(metadata.getSongTitle());
                this.radio.trackInfoTitle = text.toString();
            }
            else
            {
                this.radio.trackInfoTitle = this.item.getTitle();
            }
            text = new StringBuffer();
            // Any non-zero status counts as online.
            if(metadata.getStatus() != 0)
                text.append(this.radio.getString(R.string.metadata_status_online));
            else
                text.append(this.radio.getString(R.string.metadata_status_offline));
            text.append(lineSeparator);
            // Each figure goes into its own resource string, one per line; current and unique
            // listeners share a line.
            text.append(this.radio.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()) }));
            text.append(lineSeparator);
            text.append(this.radio.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(metadata.getPeakListeners()) }));
            text.append(lineSeparator);
            text.append(this.radio.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(metadata.getMaxListeners()) }));
            text.append(lineSeparator);
            text.append(this.radio.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(metadata.getBitrate()) }));
            this.radio.trackInfoShoutcast = text.toString();
        }
        // Stream metadata fills no artist, album or year, so these are cleared on both paths.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoImage = this.item.getImageUrl();
        Radio5547.applyTrackInfo(this.radio);
        this.radio.showingTrackInfo = true;
        // Called after the fields are applied and showingTrackInfo is set, just before the dialog
        // is shown.
        Radio5547.prepareTrackInfo(this.radio);
        this.radio.showDialog(2);
    }
}
