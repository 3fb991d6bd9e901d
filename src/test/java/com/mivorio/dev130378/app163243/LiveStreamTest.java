/*
 * Starts the StandInServer before each test, then drives the URL-track code against it:
 * AudioService playing a stream and showing its stream title, RemoteFetchTask reading a stream's
 * status, RemoteInfoTask reading a remote file's tags, and the playlist manager expanding a
 * playlist-file track. The tasks report through callbacks that fill a list, and the local await
 * keeps running main-looper work until the list fills. The service test goes through Host instead,
 * since it also needs started intents delivered.
 */
package com.mivorio.dev130378.app163243;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.IcyStreamServer;
import standin.StandInServer;

/** The jobs of URL tracks, against the stand-in server: live streams, remote files and playlist files. */
@RunWith(RobolectricTestRunner.class)
public class LiveStreamTest {
    /**
     * Intent action and extra names are this package name followed by a suffix, so the prefix is
     * prepended to each one.
     */
    private static final String PREFIX = "com.mivorio.dev130378.app163243.";
    private static final String STREAM = StandInServer.BASE + "/stream";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        StandInServer.start();
    }

    /**
     * Checks the condition first, then sleeps 20 ms and runs main-looper work, for up to 10 s; it
     * returns silently on timeout, so a failed wait shows up as an empty list at the first get(0).
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void aLiveStreamsNowPlayingTextIsTheServersStreamTitle() throws Exception {
        // StreamTitle='Artist - Song One'; fills its two metadata blocks to the last byte
        IcyStreamServer.song = "Artist - Song One";
        // Host must exist before the service is fetched, so the instance returned is the one whose
        // binder is registered.
        Host host = new Host();
        AudioService service = host.service(AudioService.class);
        AudioItemBuilder radio = new AudioItemBuilder();
        radio.title = "Stand-in Radio";
        radio.uri = STREAM;
        radio.sourceType = SourceType.STREAM;
        // The playlist holds only the stream item, so track index 0 below selects it.
        service.setPlaylist(new Playlist("Radio22126/radio_playlist_163243_130378_22126", "radio", Arrays.asList(radio.build())));

        Intent play = new Intent(service.getPlayAction());
        play.putExtra(PREFIX + "extra.TRACK_INDEX", 0);
        // Delivers the play intent straight to the service with start id 1.
        service.onStartCommand(play, 0, 1);
        // The wait result is not checked; the assertions below report a timeout.
        host.await(() -> service.getNowPlayingText().equals(IcyStreamServer.song));
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals("Artist - Song One", service.getNowPlayingText());
    }

    @Test
    public void aLiveStreamsInfoIsTheServersStatusListenersAndBitrate() throws Exception {
        // Two connections stay open while the fetch runs; the assertions expect at least two
        // current listeners yet one unique listener, and a bitrate of 64 from the server.
        InputStream first = new URL(STREAM).openStream();
        InputStream second = new URL(STREAM).openStream();
        List<StreamMetadata> loaded = new ArrayList<StreamMetadata>();
        new RemoteFetchTask(loaded::add).execute(STREAM);
        await(() -> !loaded.isEmpty());
        // Closed only after the result arrives, so both are counted while the server reports its
        // status.
        first.close();
        second.close();

        assertTrue(loaded.get(0).isAvailable());
        assertTrue(loaded.get(0).getCurrentListeners() >= 2);
        assertEquals(1, loaded.get(0).getUniqueListeners());
        assertEquals(64, loaded.get(0).getBitrate());
        assertEquals(IcyStreamServer.song, loaded.get(0).getSongTitle());
    }

    @Test
    public void aRemoteFilesInfoIsItsTags() throws Exception {
        String file = StandInServer.BASE + "/audio/remote1.wav";
        // The shadow retriever keys tags by the exact data-source string, so RemoteInfoTask sees
        // them only if it opens this same URL.
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Stand-in Band");
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Quiet Hours");
        List<TrackInfo> loaded = new ArrayList<TrackInfo>();
        new RemoteInfoTask(loaded::add).execute(file);
        await(() -> !loaded.isEmpty());

        assertEquals("Stand-in Band", loaded.get(0).getArtist());
        assertEquals("Quiet Hours", loaded.get(0).getAlbum());
        // The result also carries the address it was read from.
        assertEquals(file, loaded.get(0).getUri());
    }

    @Test
    public void theManagerExpandsAPlaylistFileTrackIntoItsEntries() {
        // The manager works on a static current playlist, built here from the same four resource
        // arrays the screen uses.
        Radio22126_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(app).setId("Radio22126/radio_playlist_163243_130378_22126")
                .setTracks(app, R.array.Radio22126_track_files, R.array.Radio22126_track_titles,
                        R.array.Radio22126_track_descriptions, R.array.Radio22126_track_types).build());
        // The extras name the resource arrays by id, so the manager reads the track lists itself.
        Intent expand = new Intent(PREFIX + "Radio22126.PlaylistManager.action.EXPAND");
        expand.putExtra(PREFIX + "PlaylistManager.extra.FILES_RES_ID", R.array.Radio22126_track_files);
        expand.putExtra(PREFIX + "PlaylistManager.extra.TITLES_RES_ID", R.array.Radio22126_track_titles);
        expand.putExtra(PREFIX + "PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio22126_track_descriptions);
        expand.putExtra(PREFIX + "PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio22126_track_types);
        // handleIntent runs the expand synchronously on this thread, so the broadcast log is
        // complete when it returns.
        Robolectric.buildIntentService(Radio22126_PlaylistManager.class, expand).create().handleIntent();

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(PREFIX + "Radio22126.PlaylistManager.broadcast.PLAYLIST_EXPANDED", sent.get(sent.size() - 1).getAction());
        Playlist expanded = Radio22126_PlaylistManager.getCurrentPlaylist();
        // After expansion, index 3 holds the stream entry with its title and the STREAM type.
        assertEquals(STREAM, expanded.getItem(3).getUri());
        assertEquals("Stand-in Radio", expanded.getItem(3).getTitle());
        assertEquals(SourceType.STREAM, expanded.getItem(3).getTrackType());
    }
}
