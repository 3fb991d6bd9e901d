/*
 * Handles the cache loader's LOADED, CANCELLED and ERROR broadcasts for the service passed in. It
 * acts only when the FILENAME extra equals service.loadingFileName, so results for any other file
 * are ignored. Each handled case sends the service's own broadcast and then clears loading and
 * loadingFileName. On LOADED it also adopts the file name and the cache map carried in the intent
 * as the service's current cache.
 */
package com.mivorio.dev130378.app163243;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {

    /**
     * The service whose package-private fields this receiver reads and writes directly, the same
     * state the other two receivers change.
     */
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        super();

        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();
        if ("com.mivorio.dev130378.app163243.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            // retrieve the file loaded
            String fileName = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.FILENAME");
            if (fileName != null && fileName.equals(service.loadingFileName)) {
                service.cacheFileName = fileName;
                // The parcelled map replaces the service's map object, so it has no listener until
                // one is set below.
                service.cacheMap = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev130378.app163243.extra.AUDIO_CACHE");
                if (fileName.equals(service.pendingFileName))
                    service.pendingFileName = "";

                service.cacheMap.setListener(new LoaderCacheListener(this));

                service.broadcastLoaded(fileName);

                service.loading = false;
                // Once this is cleared, a repeated LOADED for the same name no longer matches and
                // is ignored.
                service.loadingFileName = "";
            }
        } else if ("com.mivorio.dev130378.app163243.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            // retrieve the file loading cancelled
            String fileName = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.FILENAME");
            if (fileName != null && fileName.equals(service.loadingFileName)) {
                service.broadcastCancelled(fileName);

                service.loading = false;
                service.loadingFileName = "";
            }
        } else if ("com.mivorio.dev130378.app163243.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            // retrieve the file whose loading failed
            String fileName = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.FILENAME");
            if (fileName != null && fileName.equals(service.loadingFileName)) {
                service.broadcastError();

                service.loading = false;
                service.loadingFileName = "";
            }
        }
    }
}
