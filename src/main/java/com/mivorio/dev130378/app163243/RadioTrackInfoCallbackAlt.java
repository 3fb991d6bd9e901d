/*
 * Copies tag data loaded for one item into the radio screen's track-info fields, then shows dialog
 * 2, having removed dialog 3 and cleared old values first. If the result is null, artist, album
 * and year are blank and only title and URI appear.
 */
package com.mivorio.dev130378.app163243;

final class RadioTrackInfoCallbackAlt implements TrackInfoListener {

    final Radio5546 radio;

    final AudioItem item;

    RadioTrackInfoCallbackAlt(Radio5546 radio5546, AudioItem audioItem) {
        this.radio = radio5546;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo metadata) {
        this.radio.removeDialog(3);
        Radio5546.clearTrackInfo(this.radio);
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
        // Stream status text is left empty here in every case.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoUrl = this.item.getUri();
        Radio5546.updateTrackInfoViews(this.radio);
        this.radio.showingTrackInfo = true;
        Radio5546.prepareTrackInfoDialog(this.radio);
        this.radio.showDialog(2);
    }
}
