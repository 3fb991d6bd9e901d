/*
 * Turns stream metadata into the Radio22126 track-info text and shows dialog 2 after removing
 * dialog 3. With usable metadata, the title gets the song name appended and trackInfoShoutcast
 * gets five lines: status, current and unique listeners, peak, maximum and bitrate. Otherwise only
 * the item title is used. Artist, album and year are always blank here.
 */
package com.mivorio.dev130378.app163243;

final class RadioMetadataCallback implements MetadataListener2 {
	final AudioItem item;
	final Radio22126 radio;

	RadioMetadataCallback(Radio22126 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(StreamMetadata metadata) {
		this.radio.removeDialog(3);
		Radio22126.clearTrackInfo(this.radio);
		// StreamMetadata.empty() is compared by reference, so only that exact instance counts as
		// no data.
		if ((metadata != null)
				&& (metadata != StreamMetadata.empty())) {
			String lineSeparator = System.getProperty("line.separator");
			// For an item titled A and a song B, the title becomes A, a blank line, then B; an
			// empty song name leaves just A.
			if (metadata.getSongTitle().length() > 0) {
				this.radio.trackInfoTitle = (this.item.getTitle() + lineSeparator + lineSeparator + metadata
						.getSongTitle());
			} else {
				this.radio.trackInfoTitle = this.item.getTitle();
			}
			// Any nonzero status selects the online string; the listener counts and bitrate are
			// passed to the format strings as Integer arguments.
			this.radio.trackInfoShoutcast = (metadata.getStatus() != 0
					? this.radio.getString(R.string.metadata_status_online)
					: this.radio.getString(R.string.metadata_status_offline))
					+ lineSeparator
					+ this.radio.getString(
							R.string.metadata_current_listeners, new Object[]{
									Integer.valueOf(metadata
											.getCurrentListeners()),
									Integer.valueOf(metadata
											.getUniqueListeners()) })
					+ lineSeparator
					+ this.radio.getString(
							R.string.metadata_peak_listeners, new Object[]{
									Integer.valueOf(metadata
											.getPeakListeners()) })
					+ lineSeparator
					+ this.radio.getString(
									R.string.metadata_max_listeners,
									new Object[]{
											Integer
													.valueOf(metadata
															.getMaxListeners()) })
					+ lineSeparator
					+ this.radio
							.getString(R.string.metadata_bitrate,
									new Object[]{
											Integer.valueOf(metadata
													.getBitrate()) });
		} else {
			this.radio.trackInfoTitle = this.item.getTitle();
			this.radio.trackInfoShoutcast = "";
		}
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoImage = this.item.getImageUrl();
		Radio22126.applyTrackInfo(this.radio);
		this.radio.showingTrackInfo = true;
		Radio22126.prepareTrackInfo(this.radio);
		this.radio.showDialog(2);
	}
}
