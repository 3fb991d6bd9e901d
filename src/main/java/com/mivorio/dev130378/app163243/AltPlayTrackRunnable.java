/*
 * Shows dialog 2 for an item with only its title and link: removes dialog 3, clears and saves the
 * track info state, then sets empty artist, album, year and shoutcast fields and marks the dialog
 * as showing.
 */
package com.mivorio.dev130378.app163243;

final class AltPlayTrackRunnable implements Runnable {

	AltPlayTrackRunnable(Radio22134 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Radio22134.clearTrackInfo(radio);
		Radio22134.saveTrackInfoState(radio);
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoLink = item.getLink();
		Radio22134.applyTrackInfoFields(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}

	private final Radio22134 radio;
	private final AudioItem item;
}
