/*
 * Closes dialog 3 and opens dialog 2 showing only the item's title and link. Before that, it
 * resets the activity's track fields and blanks artist, album, year and shoutcast text, and sets
 * showingTrackInfo just before the dialog opens.
 */
package com.mivorio.dev130378.app163243;

final class PlainTrackInfoRunnableAlt implements Runnable {
    private final Radio22128 radio;
    private final AudioItem item;

    PlainTrackInfoRunnableAlt(Radio22128 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Radio22128.resetTrackInfo(radio);
        Radio22128.prepareTrackInfoDialog(radio);
        radio.trackTitle = item.getTitle();
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackShoutcast = "";
        radio.trackInfoLink = item.getLink();
        Radio22128.refreshTrackInfoViews(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
