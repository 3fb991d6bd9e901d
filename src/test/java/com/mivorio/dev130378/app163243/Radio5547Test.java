/*
 * Tests the Radio5547 screen under Robolectric. Setup opens the screen, waits for its three rows,
 * taps the second row and waits until it plays, so every test starts with playback running. One
 * test checks the listed and playing titles. The other pauses and resumes through the screen's
 * onClick, moving the main looper clock forward to see the time view hide and show.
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
public class Radio5547Test {
    private Host host;
    private AudioService service;
    private Radio5547 screen;

    @Before
    public void openTheScreenAndPlayATrack() throws Exception {
        StandInServer.start();
        host = new Host();
        service = host.service(AudioService.class);
        screen = Robolectric.buildActivity(Radio5547.class).setup().get();
        // The rows arrive after setup, so the tap below waits until the adapter exists and holds
        // all three.
        assertTrue(host.await(() -> screen.getListAdapter() != null && screen.getListAdapter().getCount() == 3));
        ListView list = screen.getListView();
        // Row 1 is passed its own freshly built view, with an id equal to its position.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(host.await(() -> service.isPlaying()));
    }

    @Test
    public void listsItsTracksAndPlaysTheTappedOne() {
        assertEquals("Noon Tune", ((AudioItem) screen.getListAdapter().getItem(0)).getTitle());
        assertEquals("Remote Two", service.getCurrentItem().getTitle());
        assertEquals("Remote Two", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
    }

    /** This screen's timer calls are restart and pause: paused, the time blinks; playing, it shows. */
    @Test
    public void theTimeBlinksWhilePausedAndShowsWhilePlaying() throws Exception {
        View time = screen.findViewById(R.id.time_current);
        // onClick is called directly with the pause view, so the screen's own click routing is
        // what is tested, not a view listener.
        screen.onClick(screen.findViewById(R.id.pause));
        assertTrue(host.await(() -> service.isPaused()));
        // Moving the clock 600 ms forward runs the main looper work that falls due in that time.
        // At that point the paused time view must be hidden.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, time.getVisibility());

        screen.onClick(screen.findViewById(R.id.play));
        assertTrue(host.await(() -> service.isPlaying()));
        // 1200 ms is twice the paused wait. After resuming, the view must be visible at the end of
        // it.
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, time.getVisibility());
    }
}
