package com.mivorio.dev130378.app163243;

/**
 * Shows the artist, album and year read from a track's tags in Radio22132's track info.
 */
final class TrackInfoCallback3 implements TrackInfoListener {
    final Radio22132 radio;
    final AudioItem item;

    TrackInfoCallback3(Radio22132 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        // A null result still opens the dialog, with only the item's title.
        if (trackInfo != null)
            radio.showTrackInfo(item, item.getTitle(), trackInfo.getArtist(), trackInfo.getAlbum(), trackInfo.getYear(), "");
        else
            radio.showTrackInfo(item, item.getTitle(), "", "", "", "");
    }
}
