package com.mivorio.dev130378.app163243;

final class ItemMetadataCallback implements
		TrackInfoListener {
	final AudioItem item;
	final Radio22125 owner;

	ItemMetadataCallback(Radio22125 radio, AudioItem audioItem) {
		this.owner = radio;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfoLoaded(TrackInfo trackInfo) {
		this.owner.removeDialog(3);
		this.owner.hideRefreshProgress();
		this.owner.trackInfoTitle = this.item.getTitle();
		// A null result still opens the dialog, with artist, album and year blanked, leaving only
		// the item title and image.
		if (trackInfo != null) {
			this.owner.trackInfoArtist = trackInfo.getArtist();
			this.owner.trackInfoAlbum = trackInfo.getAlbum();
			this.owner.trackInfoYear = trackInfo.getYear();
		} else {
			this.owner.trackInfoArtist = "";
			this.owner.trackInfoAlbum = "";
			this.owner.trackInfoYear = "";
		}
		// Shoutcast text is cleared on both branches.
		this.owner.trackInfoShoutcast = "";

		this.owner.trackInfoImage = this.item.getImageUrl();
		this.owner.updatePlaybackUi();
		this.owner.showingTrackInfo = true;
		this.owner.savePlaylistState();
		this.owner.showDialog(2);
	}
}
