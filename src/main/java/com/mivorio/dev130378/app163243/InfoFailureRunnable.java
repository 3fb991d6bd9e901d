package com.mivorio.dev130378.app163243;

/**
 * Opens Radio22129's track info with just the item's title when its file could not be read.
 */
final class InfoFailureRunnable implements Runnable {
    final Radio22129 radio;
    final AudioItem item;

    InfoFailureRunnable(Radio22129 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.showTrackInfo(item, item.getTitle(), "", "", "", "");
    }
}
