/*
 * Shows loaded track info for an item: it closes dialog 3 and resets the fields. The title and
 * link come from the item, and artist, album and year come from the result, or are empty when it
 * is null; shoutcast text is blank.
 */
package com.mivorio.dev130378.app163243;

final class TrackInfoLoadCallback implements TrackInfoListener {
    private final Radio22128 radio;
    private final AudioItem item;

    TrackInfoLoadCallback(Radio22128 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackInfoLoaded(TrackInfo trackInfo) {
        radio.removeDialog(3);
        Radio22128.resetTrackInfo(radio);
        radio.trackTitle = item.getTitle();

        if (trackInfo != null) {
            radio.trackArtist = trackInfo.getArtist();
            radio.trackAlbum = trackInfo.getAlbum();
            radio.trackYear = trackInfo.getYear();
        } else {
            radio.trackArtist = "";
            radio.trackAlbum = "";
            radio.trackYear = "";
        }

        radio.trackShoutcast = "";
        radio.trackInfoLink = item.getLink();
        Radio22128.refreshTrackInfoViews(radio);
        radio.showingTrackInfo = true;
        // The dialog is prepared only after the views are refreshed and the flag is set, just
        // before dialog 2 opens.
        Radio22128.prepareTrackInfoDialog(radio);
        radio.showDialog(2);
    }
}
