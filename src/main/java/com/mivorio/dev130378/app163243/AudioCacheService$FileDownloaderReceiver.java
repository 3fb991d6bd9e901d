/*
 * Mirrors the file downloader's DOWNLOADING, DOWNLOADED, CANCELLED and ERROR broadcasts into the
 * item states held in service.cacheMap. Every branch ignores a FROM_URI that is null, empty or has
 * no entry in the cache map, so this receiver never creates entries. DOWNLOADING and DOWNLOADED
 * are sent again under the service's own actions with the destination path. CANCELLED only updates
 * the state, while ERROR updates the state and then sends an error broadcast.
 */
package com.mivorio.dev130378.app163243;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {

    /**
     * Owning service; cacheMap is read through it on every broadcast.
     */
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        super();

        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();
        if ("com.mivorio.dev130378.app163243.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            // retrieve the file being downloaded
            String fromUri = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && service.cacheMap.containsItem(fromUri)) {
                // TO_PATH is passed on as received, without checks, so it may be null if the extra
                // was not set.
                String toPath = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.TO_PATH");
                // Set cache itemization as downloading
                service.cacheMap.setStatus(fromUri, CacheItemState.DOWNLOADING);
                service.broadcastDownloading(fromUri, toPath);
            }
        }

        // This starts a new if chain rather than continuing the one above; an intent carries one
        // action, so at most one branch still runs.
        if ("com.mivorio.dev130378.app163243.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            // retrieve the file downloaded
            String fromUri = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && service.cacheMap.containsItem(fromUri)) {
                String toPath = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.TO_PATH");
                // Success sets both the availability flag and the state; cancellation and errors
                // below change only the state.
                service.cacheMap.setAvailable(fromUri, true);
                service.cacheMap.setStatus(fromUri, CacheItemState.DOWNLOADED);
                // AUTOPLAY defaults to false when absent and is only forwarded to the DOWNLOADED
                // broadcast.
                boolean autoplay = intent.getBooleanExtra("com.mivorio.dev130378.app163243.extra.AUTOPLAY", false);
                service.broadcastDownloaded(fromUri, toPath, autoplay);
            }
        } else if ("com.mivorio.dev130378.app163243.FileDownloader.broadcast.CANCELLED".equals(action)) {
            // retrieve the file with download cancelled
            String fromUri = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && service.cacheMap.containsItem(fromUri)) {
                // Mark the item as cancelled
                service.cacheMap.setStatus(fromUri, CacheItemState.CANCELLED);
            }
        } else if ("com.mivorio.dev130378.app163243.FileDownloader.broadcast.ERROR".equals(action)) {
            // retrieve the file with download failed
            String fromUri = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && service.cacheMap.containsItem(fromUri)) {
                // Mark the item as failed
                service.cacheMap.setStatus(fromUri, CacheItemState.ERROR);

                // check for error message
                String errorMessage = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.ERROR_MESSAGE");
                // A non-empty message goes out with the URI as FILE; otherwise the general error
                // broadcast with an empty FILE extra goes out.
                if (errorMessage != null && errorMessage.length() > 0) {
                    service.broadcastErrorMessage(fromUri, errorMessage);
                } else {
                    service.broadcastError();
                }
            }
        }
    }
}
