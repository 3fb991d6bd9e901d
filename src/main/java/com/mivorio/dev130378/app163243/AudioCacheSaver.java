/*
 * Runs on the IntentService worker thread and serializes the map it was handed into a private app
 * file, then broadcasts the outcome.
 */
package com.mivorio.dev130378.app163243;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes the AUDIO_CACHE map to the app's private file FILENAME and replies with the
 * AudioCacheSaver SAVED or ERROR broadcast naming that file.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.FILENAME");
        AudioCacheMap map = intent.getParcelableExtra("com.mivorio.dev130378.app163243.extra.AUDIO_CACHE");
        Intent reply = new Intent("com.mivorio.dev130378.app163243.AudioCacheSaver.broadcast.SAVED");
        // MODE_PRIVATE replaces any earlier content of the file rather than appending to it.
        try (ObjectOutputStream out = new ObjectOutputStream(openFileOutput(fileName, MODE_PRIVATE))) {
            // Only the HashMap of entries is written, in the form AudioCacheLoader reads back;
            // serializing it needs CacheItem to be Serializable.
            out.writeObject(map.items);
        } catch (IOException e) {
            reply.setAction("com.mivorio.dev130378.app163243.AudioCacheSaver.broadcast.ERROR");
        }
        // The file name travels in both the SAVED and the ERROR reply, so a receiver can tell
        // which save it concerns.
        reply.putExtra("com.mivorio.dev130378.app163243.extra.FILENAME", fileName);
        sendBroadcast(reply);
    }
}
