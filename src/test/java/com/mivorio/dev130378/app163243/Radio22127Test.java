/*
 * Checks under Robolectric that the Radio22127 screen lists three tracks and that tapping the
 * second row makes AudioService play that track and puts its title in the track_title view.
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
public class Radio22127Test {
    @Test
    public void listsItsTracksAndPlaysTheTappedOne() throws Exception {
        // Started before the service and screen are made, so anything they load at start-up can
        // already reach it.
        StandInServer.start();
        Host host = new Host();
        AudioService service = host.service(AudioService.class);
        Radio22127 screen = Robolectric.buildActivity(Radio22127.class).setup().get();
        ListView list = screen.getListView();
        // Read straight after setup with no wait, so this screen's three rows must already be in
        // place once setup returns.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Station Jingle", ((AudioItem) list.getAdapter().getItem(0)).getTitle());

        // Row 1 is passed its own freshly built view, with an id equal to its position.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(host.await(() -> service.isPlaying()));
        assertEquals("Remote Two", service.getCurrentItem().getTitle());
        assertEquals("Remote Two", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
    }
}
