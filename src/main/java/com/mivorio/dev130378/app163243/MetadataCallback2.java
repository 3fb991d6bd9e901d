/*
 * Turns stream metadata for one Radio22131 track into the track-info fields, then shows dialog 2
 * after removing dialog 3. With metadata, the song title is appended to the item title and a
 * status block is built. Without it, only the title and URI are kept.
 */
package com.mivorio.dev130378.app163243;

final class MetadataCallback2 implements MetadataListener2 {
    final Radio22131 radio;
    final AudioItem item;

    MetadataCallback2(Radio22131 owner, AudioItem track) {
        radio = owner;
        item = track;
    }

    @Override
    public void onMetadataLoaded(StreamMetadata metadata) {
        radio.removeDialog(3);
        radio.clearTrackInfo();
        // A null result and the shared empty instance are handled the same way.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineBreak = System.getProperty("line.separator");
            String trackTitle = metadata.getSongTitle();
            // Example: item title "Jazz" and song "Blue" give "Jazz", two line breaks, then
            // "Blue". An empty song title leaves just "Jazz".
            if (trackTitle.length() > 0) {
                radio.trackInfoTitle = item.getTitle() + lineBreak
                    + lineBreak + metadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            String info = "";
            // Any nonzero status reads as online. The lines run in order status, listeners, peak,
            // max and bitrate, joined by the system line separator with none at the end.
            info += (metadata.getStatus() != 0) ? radio.getString(R.string.metadata_status_online)
                : radio.getString(R.string.metadata_status_offline);
            info += lineBreak;
            info += radio.getString(R.string.metadata_current_listeners,
                metadata.getCurrentListeners(), metadata.getUniqueListeners());
            info += lineBreak;
            info += radio.getString(R.string.metadata_peak_listeners,
                metadata.getPeakListeners());
            info += lineBreak;
            info += radio.getString(R.string.metadata_max_listeners,
                metadata.getMaxListeners());
            info += lineBreak;
            info += radio.getString(R.string.metadata_bitrate,
                metadata.getBitrate());
            radio.trackInfoShoutcast = info;
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // Artist, album and year are always blank on this path.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoUrl = item.getUri();
        radio.prepareTrackInfo();
        radio.showingTrackInfo = true;
        radio.resetTrackInfoFields();
        radio.showDialog(2);
    }
}
