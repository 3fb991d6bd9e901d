/*
 * Handles stream metadata for AudioService after cancelling any pending loads. Metadata without a
 * URI makes the service prepare the playlist's next URI, if it has a playlist. A URI that differs
 * from the current item's replaces it and notifies listeners. A load of the current URI is then
 * scheduled after a delay chosen by network state.
 */
package com.mivorio.dev130378.app163243;

final class StreamLoadCallback implements MetadataListener2 {
    final AudioService service;

    StreamLoadCallback(AudioService service) {
        this.service = service;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata meta) {
        this.service.cancelPendingLoads();

        if(meta == null || meta == StreamMetadata.empty() || meta.getUri() == null || "".equals(meta.getUri())) {
            if(this.service.playlist != null) {
                // get a stream of the playlist
                this.service.prepare(this.service.playlist.nextUri());
            }
        } else {
            if(this.service.currentItem == null || !meta.getUri().equals(this.service.currentItem.getUri())) {
                final AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
                builder.uri = meta.getUri();
                this.service.currentItem = builder.build();
                this.service.updateItem(this.service.createItem());
                this.service.notifyChanged();
            }
            boolean connected = NetworkChecker.isConnected(this.service);
            long delay = connected ? AudioService.loadDelayOnline : AudioService.loadDelayOffline;            
            this.service.scheduleLoad(this.service.currentItem.getUri(), delay);
        }
    }
}
