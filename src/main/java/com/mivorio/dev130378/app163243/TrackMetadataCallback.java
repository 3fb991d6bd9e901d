package com.mivorio.dev130378.app163243;

/**
 * Fills the track-info dialog from track tags, then shows dialog 2.
 */
final class TrackMetadataCallback implements TrackInfoListener {

    final /* synthetic */ Radio5547 radio;
    final /* synthetic */ AudioItem item;

    TrackMetadataCallback(Radio5547 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo paramTrackInfo) {
        this.radio.removeDialog(3);
        Radio5547.clearTrackInfo(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result still shows the dialog, with empty artist, album and year.
        if (paramTrackInfo != null) {
            this.radio.trackInfoArtist = paramTrackInfo.getArtist();
            this.radio.trackInfoAlbum = paramTrackInfo.getAlbum();
            this.radio.trackInfoYear = paramTrackInfo.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        // Only the stream callback fills listener lines, so they are cleared here.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoImage = this.item.getImageUrl();
        Radio5547.applyTrackInfo(this.radio);
        this.radio.showingTrackInfo = true;
        Radio5547.prepareTrackInfo(this.radio);
        this.radio.showDialog(2);
    }

}
