/*
 * Applies loaded track info to AudioService: a non-empty result replaces the current item's URI
 * and notifies listeners, and finishMetadata runs whether or not anything was applied.
 */
package com.mivorio.dev130378.app163243;

final class TrackInfoReceiver implements TrackInfoListener {
	final AudioService service;
	
	TrackInfoReceiver(AudioService service) {
		this.service = service;
	}
	
    @Override
    public final void onTrackInfoLoaded(TrackInfo info) {
        if(info != null && info != TrackInfo.empty()) {
            final AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
            builder.uri = info.getUri();
            this.service.currentItem = builder.build();
            this.service.updateItem(this.service.createItem());
            this.service.notifyChanged();
        }
        this.service.finishMetadata();
    }
}
