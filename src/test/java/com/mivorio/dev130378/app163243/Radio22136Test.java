/*
 * Checks under Robolectric that the Radio22136 screen lists three tracks, and that tapping the
 * second row makes AudioService play it and shows its title on screen. Setup starts the server,
 * opens the screen and waits for the list. The helpers tap a row and read a TextView.
 */
package com.mivorio.dev130378.app163243;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class Radio22136Test {
    private Host host;
    private AudioService service;
    private Radio22136 screen;

    @Before
    public void openTheScreen() throws Exception {
        StandInServer.start();
        host = new Host();
        service = host.service(AudioService.class);
        screen = Robolectric.buildActivity(Radio22136.class).setup().get();
        // Right after setup the adapter may be null or not yet full, so the wait checks both.
        assertTrue(host.await(() -> screen.getListAdapter() != null && screen.getListAdapter().getCount() == 3));
    }

    private void tap(int row) throws Exception {
        ListView list = screen.getListView();
        // The row's view is built fresh, and its position is repeated as its id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void listsItsTracksAndPlaysTheTappedOne() throws Exception {
        assertEquals("Slow Evening", ((AudioItem) screen.getListAdapter().getItem(0)).getTitle());
        // Index 2 is the last of the three rows. Row 1, tapped below, is expected to be "Remote
        // Two".
        assertEquals("Stand-in Radio", ((AudioItem) screen.getListAdapter().getItem(2)).getTitle());

        tap(1);
        assertTrue(host.await(() -> service.isPlaying()));
        assertEquals("Remote Two", service.getCurrentItem().getTitle());
        assertEquals("Remote Two", text(R.id.track_title));
    }
}
