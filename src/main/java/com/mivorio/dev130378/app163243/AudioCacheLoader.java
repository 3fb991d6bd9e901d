package com.mivorio.dev130378.app163243;

import android.app.IntentService;
import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Map;

/**
 * Reads the cache map from the app's private file FILENAME and replies with the AudioCacheLoader
 * LOADED broadcast carrying it as AUDIO_CACHE, or ERROR. A file not written yet loads as an empty
 * cache, so the service takes that file name on.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.mivorio.dev130378.app163243.extra.FILENAME");
        AudioCacheMap map = new AudioCacheMap();
        Intent reply = new Intent("com.mivorio.dev130378.app163243.AudioCacheLoader.broadcast.LOADED");
        try (ObjectInputStream in = new ObjectInputStream(openFileInput(fileName))) {
            map.items.putAll((Map<String, CacheItem>) in.readObject());
        } catch (FileNotFoundException e) {
            // nothing saved yet
        } catch (IOException | ClassNotFoundException e) {
            reply.setAction("com.mivorio.dev130378.app163243.AudioCacheLoader.broadcast.ERROR");
        }
        reply.putExtra("com.mivorio.dev130378.app163243.extra.FILENAME", fileName);
        reply.putExtra("com.mivorio.dev130378.app163243.extra.AUDIO_CACHE", map);
        sendBroadcast(reply);
    }
}
