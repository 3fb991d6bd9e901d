/*
 * Receives loaded track info for one item and fills the screen's title, artist, album, year and
 * image fields. It then refreshes them, sets showingTrackInfo and shows dialog 2 after removing
 * dialog 3.
 */
package com.mivorio.dev130378.app163243;

final class Radio22135TrackInfoCallback implements TrackInfoListener {
    final Radio22135 radio;
    final AudioItem item;

    Radio22135TrackInfoCallback(Radio22135 radio, AudioItem audioItem) {
        this.radio = radio;
        item = audioItem;
    }

    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        radio.removeDialog(3);
        Radio22135.hideProgress(radio);
        radio.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year empty. The status text is always empty on
        // this path.
        if(trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoImageUrl = item.getImageUrl();
        Radio22135.refreshInfoFields(radio);
        radio.showingTrackInfo = true;
        Radio22135.prepareInfoDialog(radio);
        radio.showDialog(2);
    }
}
