/*
 * Opens dialog 2 with only the item's title and URI after removing dialog 3 and resetting the
 * track-info state; artist, album, year and stream status are set empty. prepareTrackInfoDialog is
 * called before the fields are assigned here, not after the views are updated.
 */
package com.mivorio.dev130378.app163243;

final class TrackInfoRunnableAlt implements Runnable {

    final Radio5546 radio;

    final AudioItem item;

    TrackInfoRunnableAlt(Radio5546 radio5546, AudioItem audioItem) {
        this.radio = radio5546;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio5546.clearTrackInfo(this.radio);
        Radio5546.prepareTrackInfoDialog(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoUrl = this.item.getUri();
        Radio5546.updateTrackInfoViews(this.radio);
        // The flag is raised right before showDialog(2).
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
