/*
 * Checks under Robolectric that the Radio5546 screen lists three tracks, and that tapping the
 * first row makes AudioService play it and shows its title in track_title.
 */
package com.mivorio.dev130378.app163243;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class Radio5546Test {
    @Test
    public void listsItsTracksAndPlaysTheTappedOne() throws Exception {
        // Started before the service and screen are created, so anything they load at start-up can
        // reach it.
        StandInServer.start();
        Host host = new Host();
        AudioService service = host.service(AudioService.class);
        Radio5546 screen = Robolectric.buildActivity(Radio5546.class).setup().get();
        ListView list = screen.getListView();
        // Read straight after setup with no wait, so this screen's rows must be in place once
        // setup returns.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Stand-in Live", ((AudioItem) list.getAdapter().getItem(2)).getTitle());

        // Row 0 is passed its freshly built view, with position and id both 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(host.await(() -> service.isPlaying()));
        assertEquals("Dawn Tune", service.getCurrentItem().getTitle());
        assertEquals("Dawn Tune", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
    }
}
