/*
 * Shows dialog 2 with basic info for one item: it removes dialog 3, clears and prepares the
 * track-info state, sets only title and URI, and blanks artist, album, year and stream status.
 * Unlike the callback classes, prepareTrackInfoDialog runs here before the fields are filled.
 */
package com.mivorio.dev130378.app163243;

final class TrackInfoRunnable implements Runnable {

    final Radio22136 radio;

    final AudioItem item;

    TrackInfoRunnable(Radio22136 radio22136, AudioItem item) {
        this.radio = radio22136;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio22136.clearTrackInfo(this.radio);
        Radio22136.prepareTrackInfoDialog(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoUrl = this.item.getUri();
        Radio22136.updateTrackInfoViews(this.radio);
        // showingTrackInfo is set just before the dialog is shown.
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
