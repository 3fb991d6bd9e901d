/*
 * Shows dialog 2 for an item with only its title and image: removes dialog 3, resets track-info
 * state, blanks artist, album, year and status text, applies the fields and marks the track info
 * as shown.
 */
package com.mivorio.dev130378.app163243;

final class ShowDialogRunnable implements Runnable {

    final Radio5547 radio;
    final AudioItem item;

    ShowDialogRunnable(Radio5547 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    public final void run() {
        radio.removeDialog(3);
        Radio5547.clearTrackInfo(radio);
        Radio5547.prepareTrackInfo(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoImage = item.getImageUrl();
        Radio5547.applyTrackInfo(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

}
