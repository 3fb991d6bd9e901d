/*
 * Shows the track info dialog for an item without loaded metadata: it closes dialog 3 and resets
 * the track fields. Only the title and link are filled, with the rest empty, and the fields are
 * applied before showingTrackInfo is set and dialog 2 opens.
 */
package com.mivorio.dev130378.app163243;

final class PlainTrackInfoRunnable implements Runnable {
    private final Radio22127 radio;
    private final AudioItem item;

    PlainTrackInfoRunnable(Radio22127 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Radio22127.clearTrackInfo(radio);
        Radio22127.prepareTrackInfo(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoLink = item.getLink();
        Radio22127.applyTrackInfo(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
