/*
 * Fills the radio's track-info fields from a loaded TrackInfo, taking title and image from the
 * item and artist, album and year from the result, then applies them and shows dialog 2 after
 * removing dialog 3.
 */
package com.mivorio.dev130378.app163243;

final class TrackMetadataCallback implements TrackInfoListener {

    final Radio5547 radio;
    final AudioItem item;

    TrackMetadataCallback(Radio5547 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        this.radio.removeDialog(3);
        Radio5547.clearTrackInfo(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result still shows the dialog, with empty artist, album and year.
        if (trackInfo != null) {
            this.radio.trackInfoArtist = trackInfo.getArtist();
            this.radio.trackInfoAlbum = trackInfo.getAlbum();
            this.radio.trackInfoYear = trackInfo.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        // trackInfoShoutcast is always emptied on this path.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoImage = this.item.getImageUrl();
        Radio5547.applyTrackInfo(this.radio);
        this.radio.showingTrackInfo = true;
        Radio5547.prepareTrackInfo(this.radio);
        this.radio.showDialog(2);
    }

}
