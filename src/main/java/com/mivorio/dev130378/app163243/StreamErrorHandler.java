/*
 * Decides what AudioService does once stream metadata has loaded. Missing or empty metadata, or an
 * earlier playback failure, shows an access error, and an unavailable stream shows an offline
 * message. Otherwise a retry is posted after 100 ms, the progress timer starts and the player
 * resets to Stopped.
 */
package com.mivorio.dev130378.app163243;

final class StreamErrorHandler implements MetadataListener2 {
    final AudioService service;

    StreamErrorHandler(AudioService service) {
        this.service = service;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata meta) {
        if(meta == null || meta == StreamMetadata.empty()) {
            this.service.showError(this.service.getString(R.string.error_accessing_audio_file));
        } else if(!meta.isAvailable()) {
            this.service.showError(this.service.getString(R.string.shoutcast_stream_offline));
        } else if(!this.service.playbackFailed) {
            this.service.handler.postDelayed(this.service.retryRunnable, 100);
            this.service.progressTimer.start();
            this.service.mPlayerState = PlayerState.Stopped;
            this.service.resetState();
        } else {
            // error accessing audio file
            this.service.showError(this.service.getString(R.string.error_accessing_audio_file));
        }
    }
}
