/*
 * Shows the track info dialog for an item with only its title and image URL: artist, album, year
 * and status text are emptied.
 */
package com.mivorio.dev130378.app163243;

final class Radio22135ShowTrackInfoRunnable implements Runnable {
    final Radio22135 radio;
    final AudioItem item;

    Radio22135ShowTrackInfoRunnable(Radio22135 radio, AudioItem audioItem) {
        this.radio = radio;
        item = audioItem;
    }

    public final void run() {
        radio.removeDialog(3);
        Radio22135.hideProgress(radio);
        // Here the dialog is prepared before the fields are filled, and showingTrackInfo is set
        // before showDialog(2).
        Radio22135.prepareInfoDialog(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoImageUrl = item.getImageUrl();
        Radio22135.refreshInfoFields(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
