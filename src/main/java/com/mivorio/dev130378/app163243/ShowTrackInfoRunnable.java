/*
 * Shows dialog 2 with only the item's title and image after removing dialog 3, blanking artist,
 * album, year and the Shoutcast text. Unlike the callbacks, it calls prepareTrackInfo before
 * filling the fields rather than after setting showingTrackInfo.
 */
package com.mivorio.dev130378.app163243;

final class ShowTrackInfoRunnable implements Runnable {
	final AudioItem item;
	final Radio22126 radio;

	ShowTrackInfoRunnable(Radio22126 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		this.radio.removeDialog(3);
		Radio22126.clearTrackInfo(radio);
		Radio22126.prepareTrackInfo(this.radio);
		this.radio.trackInfoTitle = item.getTitle();
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoImage = this.item.getImageUrl();
		Radio22126.applyTrackInfo(this.radio);
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);
	}
}
