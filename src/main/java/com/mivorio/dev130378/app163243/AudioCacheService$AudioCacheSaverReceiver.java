/*
 * Finishes a cache save started by the service, honouring each of the saver's SAVED, CANCELLED and
 * ERROR broadcasts only when its FILENAME equals service.savingFileName. The matching branch sends
 * the service's broadcast and clears saving and savingFileName. It then starts any load that
 * switchCache queued in pendingFileName while the save ran. A switch therefore moves on to the new
 * file whether the save succeeded, was cancelled or failed.
 */
package com.mivorio.dev130378.app163243;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        super();

        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();
        if ("com.mivorio.dev130378.app163243.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            // retrieve the file saved
            String fileName = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.FILENAME");
            // Matching on the saving name ignores broadcasts for other files; once savingFileName
            // is reset to empty, later broadcasts for this save no longer match either.
            if (fileName != null && fileName.equals(service.savingFileName)) {

                service.broadcastSaved(fileName);

                service.saving = false;
                service.savingFileName = "";

                // check for pending cache switch
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    service.loadCache(service.pendingFileName);
                    // loadCache clears pendingFileName itself when it starts the load, but returns
                    // early if loadingFileName already equals that name, so this line still drops
                    // the pending request in that case.
                    service.pendingFileName = "";
                }
            }
        } else if ("com.mivorio.dev130378.app163243.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            // retrieve the file saving cancelled
            String fileName = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.FILENAME");
            if (fileName != null && fileName.equals(service.savingFileName)) {
                service.broadcastCancelled(fileName);

                service.saving = false;
                service.savingFileName = "";

                // check for pending cache switch
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    service.loadCache(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        } else if ("com.mivorio.dev130378.app163243.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            // retrieve the file whose saving failed
            String fileName = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.FILENAME");
            if (fileName != null && fileName.equals(service.savingFileName)) {
                service.broadcastError();

                service.saving = false;
                service.savingFileName = "";

                // check for pending cache switch
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    // The pending load runs even after a failed save, so the unsaved cache may
                    // then be replaced when the loader reports LOADED.
                    service.loadCache(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        }
    }
}
