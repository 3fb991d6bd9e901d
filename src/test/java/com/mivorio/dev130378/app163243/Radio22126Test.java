/*
 * Opens a fresh Radio22126 screen before each test, with the StandInServer started and a Host
 * bound to AudioService, and waits until its list shows four tracks. Small helpers tap rows, click
 * controls, pick context or options items and read labels. Each test drives the screen and checks
 * both the service state and what the screen shows: playback control, the clock, shuffle and
 * repeat, track info, sharing, and saving the expanded playlist.
 */
package com.mivorio.dev130378.app163243;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class Radio22126Test {
    /**
     * Set anew by openTheScreen before each test.
     */
    private Host host;
    private AudioService service;
    private Radio22126 screen;

    @Before
    public void openTheScreen() throws Exception {
        StandInServer.start();
        host = new Host();
        service = host.service(AudioService.class);
        screen = Robolectric.buildActivity(Radio22126.class).setup().get();
        // Setup fails here if the list does not reach four rows within Host's 10 s.
        assertTrue(host.await(() -> screen.getListAdapter() != null && screen.getListAdapter().getCount() == 4));
    }

    private void tap(int row) throws Exception {
        ListView list = screen.getListView();
        // A view from getView with no recycled view is enough for performItemClick, which also
        // uses the row as the id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void click(int id) throws Exception {
        screen.findViewById(id).performClick();
        // A condition that already holds makes await do a single pass, so main-looper work and any
        // started intents run before the click returns.
        host.await(() -> true);
    }

    private boolean contextItem(int group, int row) {
        // The item's id carries the row, and its group picks the action.
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        return screen.onContextItemSelected(item);
    }

    private boolean menuItem(int id) {
        // Options items are built by hand with only the id set.
        return screen.onOptionsItemSelected(new ActionMenuItem(screen, 0, id, 0, 0, ""));
    }

    @Test
    public void listsItsTracksAndPlaysTheTappedOne() throws Exception {
        assertEquals("Morning Tune", ((AudioItem) screen.getListAdapter().getItem(0)).getTitle());
        assertEquals("Stand-in Radio", ((AudioItem) screen.getListAdapter().getItem(3)).getTitle());

        tap(1);
        // Tapping row 1 must make the service play that track and set the screen's title label.
        assertTrue(host.await(() -> service.isPlaying()));
        assertEquals("Evening Tune", service.getCurrentItem().getTitle());
        assertEquals("Evening Tune", text(R.id.track_title));
    }

    @Test
    public void aTappedRowPlaysWhileAnotherPlaysOrIsPaused() throws Exception {
        tap(0);
        assertTrue(host.await(() -> service.isPlaying()));
        tap(1);
        assertTrue(host.await(() -> service.isPlaying() && "Evening Tune".equals(service.getCurrentItem().getTitle())));
        // Pausing first shows that a tap starts a track from the paused state too, not only while
        // another plays.
        click(R.id.pause);
        tap(0);
        assertTrue(host.await(() -> service.isPlaying() && "Morning Tune".equals(service.getCurrentItem().getTitle())));
        assertEquals("Morning Tune", text(R.id.track_title));
    }

    @Test
    public void theButtonsPauseResumeStopAndStep() throws Exception {
        tap(0);
        assertTrue(host.await(() -> service.isPlaying()));
        click(R.id.pause);
        // click has already run the pending work, so the state can be read without waiting.
        assertEquals(PlayerState.Paused, service.getState());
        // The play button shows again while paused.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        click(R.id.play);
        assertTrue(host.await(() -> service.isPlaying()));
        assertEquals("Morning Tune", service.getCurrentItem().getTitle());
        click(R.id.next);
        assertTrue(host.await(() -> service.isPlaying() && "Evening Tune".equals(text(R.id.track_title))));
        click(R.id.prev);
        assertTrue(host.await(() -> service.isPlaying() && "Morning Tune".equals(text(R.id.track_title))));
        click(R.id.stop);
        assertEquals(PlayerState.Stopped, service.getState());
        // After stop the title label is emptied.
        assertEquals("", text(R.id.track_title));
    }

    @Test
    public void theTimeAndSeekBarFollowThePlayingTrack() throws Exception {
        tap(0);
        assertTrue(host.await(() -> service.isPlaying()));
        // Advances the main-looper clock by 3 s; with Host's 5 s media this is still within the
        // track, and the label reads minutes and two-digit seconds.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("0:03", text(R.id.time_current));
        assertTrue(((SeekBar) screen.findViewById(R.id.seekbar)).getProgress() > 0);
    }

    @Test
    public void shuffleAndRepeatFromTheBoxesAndTheMenu() throws Exception {
        // The shuffle box toggles the screen's playlist between SHUFFLE and SEQUENTIAL.
        click(R.id.indicator_shuffle_box);
        assertEquals(PlaylistMode.SHUFFLE, screen.playlist.getPlaylistMode());
        click(R.id.indicator_shuffle_box);
        assertEquals(PlaylistMode.SEQUENTIAL, screen.playlist.getPlaylistMode());
        // Starting from OFF, the repeat box cycles through ONE_TRACK and ALL_TRACKS, then back to
        // OFF.
        click(R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ONE_TRACK, screen.playlist.getRepeatMode());
        click(R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ALL_TRACKS, screen.playlist.getRepeatMode());
        click(R.id.indicator_repeat_box);
        assertEquals(RepeatMode.OFF, screen.playlist.getRepeatMode());

        tap(0);
        assertTrue(host.await(() -> service.isPlaying()));
        // Once a track plays, menu choices reach the service's playlist; only the repeat item's
        // return value is asserted.
        menuItem(R.id.shuffle_mode_on);
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
        assertTrue(menuItem(R.id.repeat_mode_all));
        assertEquals(RepeatMode.ALL_TRACKS, service.getPlaylist().getRepeatMode());
    }

    @Test
    public void trackInfoOfABundledFileShowsItsTags() throws Exception {
        // The transform keys every descriptor-based data source by its start offset alone, so a
        // later open of this asset at the same offset matches the tags registered here.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        AssetFileDescriptor afd = screen.getAssets().openFd("Radio22126/radio_playlist_163243_130378_22126/track1.wav");
        DataSource track = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(track, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Placeholder Band");
        ShadowMediaMetadataRetriever.addMetadata(track, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Silent Sessions");
        ShadowMediaMetadataRetriever.addMetadata(track, MediaMetadataRetriever.METADATA_KEY_YEAR, "2024");

        // Group 6 with row 0 opens track info for the first track; title and description come from
        // the playlist, the other fields from the tags.
        assertTrue(contextItem(6, 0));
        assertTrue(host.await(() -> screen.showingTrackInfo));
        View info = ShadowDialog.getLatestDialog().findViewById(R.id.scrollview);
        assertEquals("Morning Tune", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Placeholder Band", ((TextView) info.findViewById(R.id.artist_text)).getText().toString());
        assertEquals("Silent Sessions", ((TextView) info.findViewById(R.id.album_text)).getText().toString());
        assertEquals("2024", ((TextView) info.findViewById(R.id.year_text)).getText().toString());
        assertEquals("A bundled track", ((TextView) info.findViewById(R.id.description_text)).getText().toString());
    }

    @Test
    public void shareFromTheContextMenuSendsTheTrackAndItsLink() {
        // Group 4 with row 2 starts an ACTION_SEND whose text is "Listening to" followed by the
        // track title and its address.
        assertTrue(contextItem(4, 2));
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Remote One " + StandInServer.BASE + "/audio/remote1.wav",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theExpandedPlaylistIsSavedAndLoadedNextTime() throws Exception {
        // Item 3 already holds the stream address once setup is done.
        assertEquals(StandInServer.BASE + "/stream", screen.playlist.getItem(3).getUri());
        // The test waits for the SAVED status, then expects the file under this name in the app's
        // files directory.
        assertTrue(host.await(() -> Radio22126_PlaylistManager.getStatus(screen) == PlaylistStatus.SAVED));
        assertTrue(screen.getFileStreamPath("Radio22126_playlist.json").exists());

        // A second screen must load from the saved file; the broadcast log keeps every broadcast
        // of the test, so any PLAYLIST_LOADED among them passes.
        Radio22126 again = Robolectric.buildActivity(Radio22126.class).setup().get();
        assertTrue(host.await(() -> again.getListAdapter() != null && again.getListAdapter().getCount() == 4));
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        assertTrue(sent.stream().anyMatch(i -> i.getAction().endsWith("Radio22126.PlaylistManager.broadcast.PLAYLIST_LOADED")));
    }
}
