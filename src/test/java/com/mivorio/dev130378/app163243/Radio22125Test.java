/*
 * Opens Radio22125 against the StandInServer with a Host bound to AudioService, waits for its
 * three-row list, plays a tapped row and opens track info from the context menu.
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class Radio22125Test {
    @Test
    public void listsItsTracksAndPlaysTheTappedOne() throws Exception {
        StandInServer.start();
        // Host comes before the activity, so the activity's bind receives the registered
        // AudioService binder.
        Host host = new Host();
        AudioService service = host.service(AudioService.class);
        Radio22125 screen = Robolectric.buildActivity(Radio22125.class).setup().get();
        assertTrue(host.await(() -> screen.getListAdapter() != null && screen.getListAdapter().getCount() == 3));
        assertEquals("First Light", ((AudioItem) screen.getListAdapter().getItem(0)).getTitle());
        assertEquals("Remote Two", ((AudioItem) screen.getListAdapter().getItem(2)).getTitle());

        ListView list = screen.getListView();
        // After row 1 is tapped, both the service's current item and the screen's title label must
        // show it.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(host.await(() -> service.isPlaying()));
        assertEquals("Last Call", service.getCurrentItem().getTitle());
        assertEquals("Last Call", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());

        // The menu item id carries the row (2) and group 6 selects track info; the dialog's
        // description belongs to that track.
        RoboMenuItem info = new RoboMenuItem(2);
        info.setGroupId(6);
        assertTrue(screen.onContextItemSelected(info));
        // The dialog is read only after showingTrackInfo is set, since the latest dialog is taken
        // from ShadowDialog.
        assertTrue(host.await(() -> screen.showingTrackInfo));
        TextView description = ShadowDialog.getLatestDialog().findViewById(R.id.description_text);
        assertEquals("A file on the server", description.getText().toString());
    }
}
