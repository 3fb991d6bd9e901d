/*
 * Turns loaded stream metadata for one AudioItem into Radio22133's track-info dialog, replacing
 * dialog 3 with dialog 2. The title is the item's title, followed by a blank line and the song
 * title when that is non-empty. The stats text lists the online or offline status, the current and
 * unique listeners, the peak and max listeners and the bitrate, one per line. Null or empty
 * metadata gives only the item's title and an empty stats text.
 */
package com.mivorio.dev130378.app163243;

final class Radio22133StreamInfoCallback implements MetadataListener2 {

	Radio22133StreamInfoCallback(Radio22133 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(StreamMetadata metadata) {
		radio.removeDialog(3);
		Radio22133.clearTrackInfo(radio);
		// This compares by identity with StreamMetadata.empty(), not by content.
		if(metadata != null && metadata != StreamMetadata.empty()) {
			String s = System.getProperty("line.separator");
			if(metadata.getSongTitle().length() > 0)
				radio.trackInfoTitle = (new StringBuilder(String.valueOf(item.getTitle()))).append(s).append(s).append(metadata.getSongTitle()).toString();
			else
				radio.trackInfoTitle = item.getTitle();
			String s1;
			// Any non-zero status counts as online.
			if(metadata.getStatus() != 0)
				s1 = radio.getString(R.string.metadata_status_online);
			else
				s1 = radio.getString(R.string.metadata_status_offline);
			radio.trackInfoShoutcast = (new StringBuilder(String.valueOf(s1))).append(s).append(radio.getString(R.string.metadata_current_listeners, new Object[] {
				Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())
			})).append(s).append(radio.getString(R.string.metadata_peak_listeners, new Object[] {
				Integer.valueOf(metadata.getPeakListeners())
			})).append(s).append(radio.getString(R.string.metadata_max_listeners, new Object[] {
				Integer.valueOf(metadata.getMaxListeners())
			})).append(s).append(radio.getString(R.string.metadata_bitrate, new Object[] {
				Integer.valueOf(metadata.getBitrate())
			})).toString();
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		// Stream metadata carries no artist, album or year, so these are always blank.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoLink = item.getLink();
		Radio22133.applyTrackInfoFields(radio);
		radio.showingTrackInfo = true;
		// The state is saved after showingTrackInfo is set, so the saved state records that the
		// dialog is open.
		Radio22133.saveTrackInfoState(radio);
		radio.showDialog(2);
	}

	private final Radio22133 radio;
	private final AudioItem item;
}
