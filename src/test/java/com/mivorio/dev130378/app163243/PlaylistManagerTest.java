/*
 * Runs Radio22126_PlaylistManager as an IntentService, one intent at a time, and reads the outcome
 * from the last broadcast or from its static state. One test walks a saved playlist file through
 * missing, fresh and stale loads, and checks that a fresh load restores tracks, track types,
 * current index and both modes. The other sends CANCEL before an EXPAND runs and checks the
 * reported status and the error count.
 */
package com.mivorio.dev130378.app163243;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.IntentServiceController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    private static final String PREFIX = "com.mivorio.dev130378.app163243.";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call builds a new service instance, handles LOAD synchronously and returns the latest
     * broadcast; it assumes the manager sent at least one.
     */
    private Intent load(long maxAgeMillis) {
        Intent load = new Intent(PREFIX + "Radio22126.PlaylistManager.action.LOAD");
        load.putExtra(PREFIX + "PlaylistManager.extra.FILENAME", "Radio22126_playlist.json");
        load.putExtra(PREFIX + "PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        Robolectric.buildIntentService(Radio22126_PlaylistManager.class, load).create().handleIntent();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void loadsOnlyAFreshSavedFile() throws Exception {
        // 86400000 ms is a 24-hour limit; no file has been saved yet, so the status is NOT_FOUND.
        Intent missing = load(86400000L);
        assertEquals(PREFIX + "Radio22126.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED", missing.getAction());
        assertEquals("NOT_FOUND", missing.getStringExtra(PREFIX + "PlaylistManager.extra.STATUS"));

        // Non-default repeat and playlist modes and current index 2 make the round trip prove that
        // each is saved and restored.
        Playlist built = new PlaylistBuilder(app).setId("Radio22126/radio_playlist_163243_130378_22126")
                .setTracks(app, R.array.Radio22126_track_files, R.array.Radio22126_track_titles,
                        R.array.Radio22126_track_descriptions, R.array.Radio22126_track_types)
                .setRepeatMode(RepeatMode.ALL_TRACKS).setPlaylistMode(PlaylistMode.SHUFFLE).build();
        built.setCurrentIndex(2);
        // The test later finds the file through getFileStreamPath, so it expects save to write to
        // the app's private files directory under this name.
        new PlaylistFileStore(built).save(app, "Radio22126_playlist.json");

        assertEquals(PREFIX + "Radio22126.PlaylistManager.broadcast.PLAYLIST_LOADED", load(86400000L).getAction());
        Playlist loaded = Radio22126_PlaylistManager.getCurrentPlaylist();
        assertEquals(built.size(), loaded.size());
        assertEquals(built.getItem(3).getUri(), loaded.getItem(3).getUri());
        // Item 3's type must survive the file, not only its address.
        assertEquals(SourceType.STREAM, loaded.getItem(3).getTrackType());
        assertEquals(2, loaded.getCurrentIndex());
        assertEquals(RepeatMode.ALL_TRACKS, loaded.getRepeatMode());
        assertEquals(PlaylistMode.SHUFFLE, loaded.getPlaylistMode());

        // Backdating the file by 48 hours puts it past the 24-hour limit: an age of 172800000 ms
        // exceeds 86400000 ms, so the same load now reports STALE.
        app.getFileStreamPath("Radio22126_playlist.json").setLastModified(System.currentTimeMillis() - 2 * 86400000L);
        Intent stale = load(86400000L);
        assertEquals(PREFIX + "Radio22126.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED", stale.getAction());
        assertEquals("STALE", stale.getStringExtra(PREFIX + "PlaylistManager.extra.STATUS"));
    }

    @Test
    public void anExpandCancelledBeforeItBuildsIsReportedAsCancelledOnce() {
        // An empty playlist is enough, since the expand is cancelled before it builds anything.
        Radio22126_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(app)
                .setId("Radio22126/radio_playlist_163243_130378_22126").build());
        Intent expand = new Intent(PREFIX + "Radio22126.PlaylistManager.action.EXPAND");
        // create() runs onCreate only; the EXPAND intent waits until handleIntent.
        IntentServiceController<Radio22126_PlaylistManager> manager =
                Robolectric.buildIntentService(Radio22126_PlaylistManager.class, expand).create();
        // CANCEL arrives through onStartCommand before the EXPAND is handled, so the expand starts
        // out already cancelled.
        manager.get().onStartCommand(new Intent(PREFIX + "Radio22126.PlaylistManager.action.CANCEL"), 0, 1);
        manager.handleIntent();

        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Radio22126_PlaylistManager.getStatus(app));
        // Broadcasts are matched by action suffix and counted, so a second ERROR for the same
        // cancel would fail the test.
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> i.getAction().endsWith("Radio22126.PlaylistManager.broadcast.ERROR")).count());
    }
}
