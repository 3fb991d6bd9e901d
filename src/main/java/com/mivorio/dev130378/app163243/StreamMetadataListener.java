package com.mivorio.dev130378.app163243;

/**
 * Fills Radio22130's track-info fields for a live stream from its current StreamTitle and station
 * name, then opens dialog 2.
 */
final class StreamMetadataListener implements MetadataListener {
    final Radio22130 radio;
    final AudioItem item;

    StreamMetadataListener(Radio22130 owner, AudioItem track) {
        radio = owner;
        item = track;
    }

    @Override
    public void onMetadata(String title, String stationName) {
        radio.removeDialog(3);
        radio.clearTrackInfo();
        // A blank line separates the item title from the stream's current title, when there is one.
        String lineSeparator = System.getProperty("line.separator");
        radio.trackInfoTitle = title.length() > 0
                ? item.getTitle() + lineSeparator + lineSeparator + title : item.getTitle();
        radio.trackInfoShoutcast = stationName;
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoUrl = item.getUri();
        radio.prepareTrackInfo();
        radio.showingTrackInfo = true;
        radio.resetTrackInfoFields();
        radio.showDialog(2);
    }
}
