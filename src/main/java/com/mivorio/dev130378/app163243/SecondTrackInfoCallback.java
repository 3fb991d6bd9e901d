package com.mivorio.dev130378.app163243;

/**
 * Fills Radio22131's track-info fields from a loaded TrackInfo plus the item's title and URI, then
 * opens dialog 2 after removing dialog 3. Stream info is always blank here.
 */
final class SecondTrackInfoCallback implements TrackInfoListener {
    final Radio22131 radio;
    final AudioItem item;

    SecondTrackInfoCallback(Radio22131 owner, AudioItem track) {
        radio = owner;
        item = track;
    }

    @Override
    public void onTrackInfoLoaded(TrackInfo info) {
        radio.removeDialog(3);
        radio.clearTrackInfo();
        radio.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year as empty strings.
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoUrl = item.getUri();
        radio.prepareTrackInfo();
        radio.showingTrackInfo = true;
        // The reset runs after prepareTrackInfo and after the flag is set, just before the dialog
        // opens.
        radio.resetTrackInfoFields();
        radio.showDialog(2);
    }
}
