/*
 * Fills the Radio22126 track-info fields when a lookup finishes and replaces dialog 3 with dialog
 * 2. Title and image come from the item. Artist, album and year come from the result, or are
 * blanked when it is null. The Shoutcast text is always empty.
 */
package com.mivorio.dev130378.app163243;

final class RadioInfoCallback implements TrackInfoListener {
	final AudioItem item;
	final Radio22126 radio;

	RadioInfoCallback(final Radio22126 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfoLoaded(TrackInfo trackInfo) {
		this.radio.removeDialog(3);
		Radio22126.clearTrackInfo(radio);
		radio.trackInfoTitle = item.getTitle();
		if (trackInfo != null) {
			this.radio.trackInfoArtist = trackInfo.getArtist();
			this.radio.trackInfoAlbum = trackInfo.getAlbum();
			this.radio.trackInfoYear = trackInfo.getYear();
		} else {
			this.radio.trackInfoArtist = "";
			this.radio.trackInfoAlbum = "";
			this.radio.trackInfoYear = "";
		}
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoImage = this.item.getImageUrl();
		Radio22126.applyTrackInfo(this.radio);
		this.radio.showingTrackInfo = true;
		Radio22126.prepareTrackInfo(this.radio);
		this.radio.showDialog(2);
	}
}
