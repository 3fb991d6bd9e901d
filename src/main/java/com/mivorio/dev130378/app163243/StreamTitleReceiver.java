package com.mivorio.dev130378.app163243;

/**
 * While a live stream plays, reads its StreamTitle at once and then every INTERVAL ms, and shows it
 * as the service's now-playing text; the reads end when the stream no longer plays.
 */
final class StreamTitleReceiver implements MetadataListener, Runnable {
    /** Also the longest a read may look for the metadata interval in raw headers. */
    static final long INTERVAL = 15000;
    final AudioService service;

    StreamTitleReceiver(AudioService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        if (this.service.isPlaying() && this.service.isStreaming()) {
            new StreamMetadataTask(this, INTERVAL).execute(new String[]{this.service.currentItem.getUri()});
            this.service.handler.postDelayed(this, INTERVAL);
        }
    }

    @Override
    public final void onMetadata(String title, String stationName) {
        if (title.length() > 0 && this.service.isPlaying() && this.service.isStreaming())
            this.service.setNowPlayingText(title);
    }
}
