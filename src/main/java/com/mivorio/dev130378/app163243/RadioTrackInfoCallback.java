/*
 * Fills the track-info fields from tag data loaded for one item and shows dialog 2, after removing
 * dialog 3 and clearing earlier info. A null result still opens the dialog, with title and URI set
 * and artist, album and year blank.
 */
package com.mivorio.dev130378.app163243;

final class RadioTrackInfoCallback implements TrackInfoListener {

    final Radio22136 radio;

    final AudioItem item;

    RadioTrackInfoCallback(Radio22136 radio22136, AudioItem item) {
        this.radio = radio22136;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo metadata) {
        this.radio.removeDialog(3);
        Radio22136.clearTrackInfo(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        if (metadata != null) {
            this.radio.trackInfoArtist = metadata.getArtist();
            this.radio.trackInfoAlbum = metadata.getAlbum();
            this.radio.trackInfoYear = metadata.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        // The stream status text always stays empty on this path.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoUrl = this.item.getUri();
        Radio22136.updateTrackInfoViews(this.radio);
        this.radio.showingTrackInfo = true;
        Radio22136.prepareTrackInfoDialog(this.radio);
        this.radio.showDialog(2);
    }
}
