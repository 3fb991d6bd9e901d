/*
 * Robolectric tests of AudioCacheService, driven by intents against files served by StandInServer.
 * They cover download, delete, saving and reloading the cache map, and refusal of a non-audio MIME
 * type. After each command, every service it starts is run and the loopers are idled, so the work
 * finishes before assertions read the service state.
 */
package com.mivorio.dev130378.app163243;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandInServer;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * A WAV file served from stubs/server/www, the same file the download test compares lengths
     * with.
     */
    private static final String TRACK = StandInServer.BASE + "/audio/remote1.wav";
    private ServiceController<AudioCacheService> controller;

    @Before
    public void setUp() throws Exception {
        // The server is started and storage is marked mounted before create(), so the service sees
        // this state from the start.
        StandInServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        controller = Robolectric.buildService(AudioCacheService.class).create();
    }

    /** Sends the cache service a command as the screens do, then runs the services it starts. */
    private AudioCacheService command(String action, String extra, String value) throws Exception {
        // Action and extra names are the fixed prefixes plus the given suffix, for example
        // DOWNLOAD with FROM_URI.
        controller.withIntent(new Intent("com.mivorio.dev130378.app163243.AudioCache.action." + action)
                .putExtra("com.mivorio.dev130378.app163243.extra." + extra, value)).startCommand(0, 1);
        // Drains every started service in order, building each one from its component class name.
        // A service started by one of these is picked up on the next turn of the loop.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Class<? extends Service> type = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, next).create().startCommand(0, 1);
            // Background loopers are idled before the main one, so results posted back to the main
            // thread also run.
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller.get();
    }

    @Test
    public void downloadEndsDownloadedWithTheFileCached() throws Exception {
        AudioCacheService cache = command("DOWNLOAD", "FROM_URI", TRACK);

        assertEquals(CacheItemState.DOWNLOADED, cache.getStatus(TRACK));
        assertTrue(cache.isCached(TRACK));
        // Comparing byte length with the source file shows that the whole body was written.
        assertEquals(new File("stubs/server/www/audio/remote1.wav").length(), new File(cache.getFilePath(TRACK)).length());
    }

    @Test
    public void deleteRemovesTheCachedFile() throws Exception {
        // Runs any AsyncTask inline on the calling thread, so work queued on one finishes within
        // command().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        String path = command("DOWNLOAD", "FROM_URI", TRACK).getFilePath(TRACK);
        AudioCacheService cache = command("DELETE", "FROM_URI", TRACK);

        assertFalse(new File(path).exists());
        assertFalse(cache.isCached(TRACK));
    }

    @Test
    public void saveThenLoadRoundTripsTheMap() throws Exception {
        AudioCacheService cache = controller.get();
        cache.setFilePath(TRACK, "/cached/remote1.wav");
        cache.setAvailable(TRACK, true);
        cache.setStatus(TRACK, CacheItemState.DOWNLOADED);
        command("SAVE_CACHE", "FILENAME", "test_cache.dat");
        // Destroying and rebuilding the service ensures the loaded state comes from the file, not
        // from memory.
        controller.destroy();
        controller = Robolectric.buildService(AudioCacheService.class).create();

        cache = command("LOAD_CACHE", "FILENAME", "test_cache.dat");

        assertTrue(cache.isCached(TRACK));
        assertEquals("/cached/remote1.wav", cache.getFilePath(TRACK));
        assertEquals(CacheItemState.DOWNLOADED, cache.getStatus(TRACK));
    }

    @Test
    public void aRefusedMimeTypeEndsInError() throws Exception {
        // An HTML page, so its MIME type is not audio.
        String page = StandInServer.BASE + "/web/index.html";
        AudioCacheService cache = command("DOWNLOAD", "FROM_URI", page);

        assertEquals(CacheItemState.ERROR, cache.getStatus(page));
        assertFalse(cache.isCached(page));
        // No file may remain at the path the service assigned.
        assertFalse(new File(cache.getFilePath(page)).exists());
    }
}
