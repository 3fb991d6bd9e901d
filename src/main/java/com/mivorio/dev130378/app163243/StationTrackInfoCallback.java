/*
 * Shows loaded track info for an item: it closes dialog 3 and resets the fields. The title and
 * link come from the item, and artist, album and year come from the result, or are empty when it
 * is null; shoutcast text is always blank.
 */
package com.mivorio.dev130378.app163243;

final class StationTrackInfoCallback implements TrackInfoListener {
    private final Radio22127 radio;
    private final AudioItem item;

    StationTrackInfoCallback(Radio22127 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfoLoaded(TrackInfo trackInfo) {
        radio.removeDialog(3);
        Radio22127.clearTrackInfo(radio);
        radio.trackInfoTitle = item.getTitle();

        if (trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        radio.trackInfoShoutcast = "";
        radio.trackInfoLink = item.getLink();
        Radio22127.applyTrackInfo(radio);

        radio.showingTrackInfo = true;
        // prepareTrackInfo runs only after the fields are applied and the flag is set, right
        // before dialog 2 opens.
        Radio22127.prepareTrackInfo(radio);
        radio.showDialog(2);
    }
}
