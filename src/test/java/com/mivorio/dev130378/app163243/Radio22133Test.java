/*
 * Checks under Robolectric that the Radio22133 screen loads three tracks, and that tapping the
 * second row makes AudioService play it and shows its title in track_title.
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
public class Radio22133Test {
    @Test
    public void listsItsTracksAndPlaysTheTappedOne() throws Exception {
        // Started before the service and screen are created, so anything they load at start-up can
        // reach it.
        StandInServer.start();
        Host host = new Host();
        AudioService service = host.service(AudioService.class);
        Radio22133 screen = Robolectric.buildActivity(Radio22133.class).setup().get();
        // The list fills after setup, so the test waits until the adapter exists and holds three
        // rows before it reads any of them.
        assertTrue(host.await(() -> screen.getListAdapter() != null && screen.getListAdapter().getCount() == 3));
        ListView list = screen.getListView();
        assertEquals("Morning Air", ((AudioItem) list.getAdapter().getItem(0)).getTitle());

        // Row 1 is passed its own freshly built view, with an id equal to its position.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(host.await(() -> service.isPlaying()));
        assertEquals("Remote Two", service.getCurrentItem().getTitle());
        assertEquals("Remote Two", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
    }
}
