package com.mivorio.dev130378.app163243;

final class DismissDialogTask implements Runnable {
    final AudioItem item;
    final Radio22125 radio;

    DismissDialogTask(Radio22125 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.hideRefreshProgress();
        this.radio.savePlaylistState();
        this.radio.trackInfoTitle = this.item.getTitle();
        // Artist, album, year and Shoutcast text are blanked so no values from an earlier lookup
        // appear in dialog 2.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoImage = this.item.getImageUrl();
        this.radio.updatePlaybackUi();
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
