/*
 * Reacts to resolved stream metadata for AudioService. A usable primary URI becomes the current
 * item's URI and playback starts. Otherwise a usable alternative URI is adopted, the attempt
 * counter grows and a retry delay is chosen. In both cases retry state is reset, a retry is
 * scheduled while attempts stay below the connection-dependent maximum, and loading is finished.
 */
package com.mivorio.dev130378.app163243;

final class MetadataReceiver implements MetadataListener {
    final AudioService service;
    MetadataReceiver(AudioService service) {
        this.service = service;
    }

    @Override
    public final void onMetadata(String primaryUri, String alternativeUri) {
        boolean connected = NetworkChecker.isConnected(this.service);
        long timeout = connected ? AudioService.timeoutOnline : AudioService.timeoutOffline;

        // This 10 s floor survives only on the primary-URI path; for example, a configured 3000 ms
        // becomes 10000.
        if(timeout < 10000) {
            timeout = 10000;
        }

        // Empty strings and the literal unspecified, in any letter case, count as no URI.
        if(primaryUri != null && !"".equals(primaryUri) && !"unspecified".equalsIgnoreCase(primaryUri)) {
            if(this.service.currentItem == null || !primaryUri.equals(this.service.currentItem.getUri())) {
                final AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
                builder.uri = primaryUri;
                this.service.currentItem = builder.build();
                this.service.updateItem(this.service.createItem());
                this.service.notifyChanged();
            }
            this.service.startPlayback();
        } else {
            if(alternativeUri != null && !"".equals(alternativeUri) && !"unspecified".equalsIgnoreCase(alternativeUri)
                    && (this.service.currentItem == null || !alternativeUri.equals(this.service.currentItem.getUri()))) {
                final AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
                builder.uri = alternativeUri;
                this.service.currentItem = builder.build();
                this.service.updateItem(this.service.createItem());
                this.service.notifyChanged();
            }

            this.service.attempts++;
            timeout = connected ? AudioService.retryDelayOnline : AudioService.retryDelayOffline;
            
            // limit the timeout to 60s
            if(timeout > 60000) {
                timeout = 60000;
            }
        }

        this.service.resetRetryState();

        // The network check taken at the start picks both the delay and this maximum.
        int maxRetries = connected ? AudioService.maxRetriesOnline : AudioService.maxRetriesOffline;
        if(this.service.attempts < maxRetries) {
            this.service.scheduleRetry(this.service.currentItem.getUri(), timeout);
        }

        this.service.finishLoad();
    }
}
