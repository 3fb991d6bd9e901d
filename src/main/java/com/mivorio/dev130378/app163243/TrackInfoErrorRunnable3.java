package com.mivorio.dev130378.app163243;

/**
 * Opens Radio22132's track info with just the item's title when its file could not be read.
 */
final class TrackInfoErrorRunnable3 implements Runnable {
    final Radio22132 radio;
    final AudioItem item;

    TrackInfoErrorRunnable3(Radio22132 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.showTrackInfo(item, item.getTitle(), "", "", "", "");
    }
}
