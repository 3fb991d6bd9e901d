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
    public final void onTrackMetadata(TrackInfo paramTrackInfo) {
        this.radio.removeDialog(3);
        Radio5547.access$4200(this.radio);
        this.radio.titleText = this.item.getTitle();
        // A null result still shows the dialog, with empty artist, album and genre.
        if (paramTrackInfo != null) {
            this.radio.artistText = paramTrackInfo.getArtist();
            this.radio.albumText = paramTrackInfo.getAlbum();
            this.radio.genreText = paramTrackInfo.getGenre();
        } else {
            this.radio.artistText = "";
            this.radio.albumText = "";
            this.radio.genreText = "";
        }
        // Only the stream callback fills listener lines, so they are cleared here.
        this.radio.listenerInfo = "";
        this.radio.artUrl = this.item.getArtUrl();
        Radio5547.access$4600(this.radio);
        this.radio.showingTrackInfo = true;
        Radio5547.access$5000(this.radio);
        this.radio.showDialog(2);
    }

}
