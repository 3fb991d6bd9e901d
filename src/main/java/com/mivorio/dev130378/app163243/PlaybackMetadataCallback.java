package com.mivorio.dev130378.app163243;

final class PlaybackMetadataCallback implements MetadataListener2 {
    final AudioItem item;
    final Radio22125 owner;

    PlaybackMetadataCallback(Radio22125 radio, AudioItem audioItem) {
        this.owner = radio;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata metadata) {
        this.owner.removeDialog(3);
        this.owner.hideRefreshProgress();
        // Both null and the instance returned by StreamMetadata.empty() count as no metadata,
        // leaving just the item title and a blank Shoutcast summary.
        if ((metadata != null) && (metadata != StreamMetadata.empty())) {
            String lineSeparator = System.getProperty("line.separator");
            // A non-empty song title is placed after two line separators, so the station title and
            // song are split by one blank line.
            if (metadata.getSongTitle().length() > 0)
                this.owner.trackInfoTitle = (this.item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle());
            else
                this.owner.trackInfoTitle = this.item.getTitle();
            // A non-zero status reads as online and zero as offline; the other four lines come
            // from format strings filled with listener counts and bitrate, giving five lines
            // joined by the platform line separator.
            this.owner.trackInfoShoutcast = ((metadata.getStatus() != 0 ? this.owner.getString(R.string.metadata_status_online) : this.owner.getString(R.string.metadata_status_offline)) + lineSeparator + this.owner.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())}) + lineSeparator + this.owner.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(metadata.getPeakListeners())}) + lineSeparator + this.owner.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(metadata.getMaxListeners())}) + lineSeparator + this.owner.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(metadata.getBitrate())}));
        } else {
            this.owner.trackInfoTitle = this.item.getTitle();
            this.owner.trackInfoShoutcast = "";
        }
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoYear = "";
        this.owner.trackInfoImage = this.item.getImageUrl();
        this.owner.updatePlaybackUi();
        this.owner.showingTrackInfo = true;
        this.owner.savePlaylistState();
        this.owner.showDialog(2);
    }
}
