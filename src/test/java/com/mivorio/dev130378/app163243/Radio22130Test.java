/*
 * Tests the Radio22130 screen under Robolectric. Setup opens it and waits for three rows. One test
 * plays a tapped row and checks its title in AudioService and on screen. The other calls the
 * screen's context-menu handler directly and reads the track-info dialog that it opens. That
 * dialog should show the station name, and the song that IcyStreamServer sends.
 */
package com.mivorio.dev130378.app163243;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import standin.IcyStreamServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class Radio22130Test {
    private Host host;
    private AudioService service;
    private Radio22130 screen;

    @Before
    public void openTheScreen() throws Exception {
        StandInServer.start();
        host = new Host();
        service = host.service(AudioService.class);
        screen = Robolectric.buildActivity(Radio22130.class).setup().get();
        // The adapter may be null or not yet full right after setup, so both are checked before
        // the tests read rows.
        assertTrue(host.await(() -> screen.getListAdapter() != null && screen.getListAdapter().getCount() == 3));
    }

    private void tap(int row) throws Exception {
        ListView list = screen.getListView();
        // The row's view is built fresh, and its position doubles as the id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void listsItsTracksAndPlaysTheTappedOne() throws Exception {
        assertEquals("Dawn Chorus", ((AudioItem) screen.getListAdapter().getItem(0)).getTitle());
        assertEquals("Stand-in Radio", ((AudioItem) screen.getListAdapter().getItem(2)).getTitle());

        tap(1);
        assertTrue(host.await(() -> service.isPlaying()));
        assertEquals("Remote One", service.getCurrentItem().getTitle());
        assertEquals("Remote One", text(R.id.track_title));
    }

    @Test
    public void trackInfoOfTheLiveStreamShowsItsStreamTitleAndStation() throws Exception {
        // Only the id and group id are set on the menu item. The handler is called directly, so no
        // long press or menu inflation takes place.
        RoboMenuItem item = new RoboMenuItem(2);
        item.setGroupId(6);
        screen.onContextItemSelected(item);
        // showingTrackInfo is read from the screen each time the condition is checked, until it
        // turns true.
        assertTrue(host.await(() -> screen.showingTrackInfo));
        // The dialog is the latest one Robolectric saw opened, so no other dialog may open after
        // the track info.
        View info = ShadowDialog.getLatestDialog().findViewById(R.id.scrollview);
        // The expected title text is the station name, a blank line, then the song that
        // IcyStreamServer holds.
        assertEquals("Stand-in Radio\n\n" + IcyStreamServer.song, ((TextView) info.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Stand-in Radio", ((TextView) info.findViewById(R.id.shoutcast_text)).getText().toString());
    }
}
