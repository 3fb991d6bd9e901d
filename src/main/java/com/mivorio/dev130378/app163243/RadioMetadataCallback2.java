/*
 * Builds the Radio22127 track-info text from stream metadata and swaps dialog 3 for dialog 2.
 * Artist, album and year are cleared in every case, and the image URL always comes from the item.
 * When metadata is null or the shared empty instance, the dialog shows only the item title with no
 * status text.
 */
package com.mivorio.dev130378.app163243;

final class RadioMetadataCallback2 implements MetadataListener2
{

    RadioMetadataCallback2(Radio22127 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata metadata)
    {
        radio.removeDialog(3);
        Radio22127.clearTrackInfo(radio);
        // The empty check is an identity test against StreamMetadata.empty(), not an equality
        // test.
        if(metadata != null && metadata != StreamMetadata.empty())
        {
            String lineSeparator = System.getProperty("line.separator");
            // A song name is appended after two line separators; a zero-length one leaves the
            // plain item title.
            if(metadata.getSongTitle().length() > 0)
                radio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(lineSeparator).append(lineSeparator).append(metadata.getSongTitle()).toString();
            else
                radio.trackInfoTitle = item.getTitle();
            // A status of 0 gives the offline line and anything else the online line. Four
            // formatted lines follow, each after the platform line separator, so the text always
            // has five lines.
            radio.trackInfoShoutcast = (new StringBuilder()).append(metadata.getStatus() == 0 ? radio.getString(R.string.metadata_status_offline) : radio.getString(R.string.metadata_status_online)).append(lineSeparator).append(radio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())
            })).append(lineSeparator).append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(metadata.getPeakListeners())
            })).append(lineSeparator).append(radio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(metadata.getMaxListeners())
            })).append(lineSeparator).append(radio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(metadata.getBitrate())
            })).toString();
        } else
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoImage = item.getImageUrl();
        Radio22127.applyTrackInfo(radio);
        radio.showingTrackInfo = true;
        Radio22127.prepareTrackInfo(radio);
        radio.showDialog(2);
    }

    /**
     * Item given at construction; it supplies the title and image shown when the metadata arrives.
     */
    final AudioItem item;
    final Radio22127 radio;
}
