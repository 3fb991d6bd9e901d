/*
 * Drives the Radio22128 screen under Robolectric. Setup opens the screen and waits for its three
 * rows. The first test plays a tapped row and checks its title in both AudioService and the
 * track_title view. The second stops playback and checks that time_current stays visible over
 * later ticks of the main looper. The helpers tap a row and read a TextView.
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
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class Radio22128Test {
    private Host host;
    private AudioService service;
    private Radio22128 screen;

    @Before
    public void openTheScreen() throws Exception {
        StandInServer.start();
        host = new Host();
        service = host.service(AudioService.class);
        screen = Robolectric.buildActivity(Radio22128.class).setup().get();
        // Right after setup the adapter may be missing or not yet full, so the wait checks both
        // before any test reads a row.
        assertTrue(host.await(() -> screen.getListAdapter() != null && screen.getListAdapter().getCount() == 3));
    }

    private void tap(int row) throws Exception {
        ListView list = screen.getListView();
        // The row's view is built fresh, and its position is also passed as its id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void listsItsTracksAndPlaysTheTappedOne() throws Exception {
        assertEquals("Harbour Lights", ((AudioItem) screen.getListAdapter().getItem(0)).getTitle());
        assertEquals("Remote Two", ((AudioItem) screen.getListAdapter().getItem(2)).getTitle());

        tap(1);
        assertTrue(host.await(() -> service.isPlaying()));
        assertEquals("Night Shift", service.getCurrentItem().getTitle());
        assertEquals("Night Shift", text(R.id.track_title));
    }

    @Test
    public void theTimeStaysShownOnceStopped() throws Exception {
        tap(0);
        assertTrue(host.await(() -> service.isPlaying()));
        screen.findViewById(R.id.stop).performClick();
        // Waiting for the Stopped state, rather than only clicking, makes the loop below look at
        // the screen after playback has really stopped.
        assertTrue(host.await(() -> service.getState() == PlayerState.Stopped));
        // Two ticks of 500 ms each, with a check after each one: if the view is hidden at either
        // tick, the test fails.
        for (int tick = 0; tick < 2; tick++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.time_current).getVisibility());
        }
    }
}
