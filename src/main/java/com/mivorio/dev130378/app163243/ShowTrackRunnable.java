/*
 * Fills Radio22130's track-info fields with just the item's title and URI, leaving artist, album,
 * year and stream info blank. It then marks the info shown and opens dialog 2 after removing
 * dialog 3. Here the fields are reset before being set, not after.
 */
package com.mivorio.dev130378.app163243;

final class ShowTrackRunnable implements Runnable {
    final Radio22130 radio;
    final AudioItem item;

    ShowTrackRunnable(Radio22130 owner, AudioItem track) {
        radio = owner;
        item = track;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.clearTrackInfo();
        radio.resetTrackInfoFields();
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoUrl = item.getUri();
        radio.prepareTrackInfo();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
