/*
 * Handles loaded track info for one item: removes dialog 3, clears the old fields, fills them from
 * the item and the TrackInfo, saves the state and shows dialog 2.
 */
package com.mivorio.dev130378.app163243;

final class AltMetadataLoadedCallback implements TrackInfoListener {

	AltMetadataLoadedCallback(Radio22134 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfoLoaded(TrackInfo info) {
		radio.removeDialog(3);
		Radio22134.clearTrackInfo(radio);
		radio.trackInfoTitle = item.getTitle();
		// A null TrackInfo gives empty artist, album and year, while title and link still come
		// from the item.
		if(info != null) {
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoLink = item.getLink();
		Radio22134.applyTrackInfoFields(radio);
		radio.showingTrackInfo = true;
		Radio22134.saveTrackInfoState(radio);
		radio.showDialog(2);
	}

	private final Radio22134 radio;
	private final AudioItem item;
}
