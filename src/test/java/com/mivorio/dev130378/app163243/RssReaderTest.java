/*
 * Tests the RSS list screen Rss33555 and the entry screen it opens, under Robolectric. Opening the
 * screen starts an RssService intent; runStartedService takes that intent and runs it on the test
 * thread, so the list then shows the feed. The tests cover the list order and dates, a refresh by
 * pulling the list down, moving through entries by tapping and swiping, and sharing an entry's
 * link on long press. Touch events are sent straight to views, and the main looper is advanced
 * after each one.
 */
package com.mivorio.dev130378.app163243;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RssReaderTest {
    /**
     * Full feed URL. The row inserted in the pull test uses this string's hashCode as its channel
     * id, and the screen then lists that row.
     */
    private static final String RSS20 = StandInServer.BASE + "/feeds/rss20.xml";
    private static final List<String> RSS20_TITLES = Arrays.asList("Harbour festival opens", "Library extends its hours",
            "New ferry timetable", "Market moves to the square");

    @Before
    public void startServer() throws Exception {
        StandInServer.start();
    }

    /** Runs the service intent that the screen started, as the system would, then delivers its broadcasts. */
    private static void runStartedService() {
        // The intent the screen passed to startService is taken off Robolectric's queue, so each
        // call consumes one started service.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The service is created but not started, and onHandleIntent does the fetch synchronously.
        Robolectric.buildService(RssService.class, intent).create().get().onHandleIntent(intent);
        // Runs the main looper work the fetch posted, so the list sees the new rows before the
        // test reads it.
        ShadowLooper.idleMainLooper();
    }

    private static Rss33555 openLoadedList() {
        Rss33555 activity = Robolectric.buildActivity(Rss33555.class).setup().get();
        runStartedService();
        return activity;
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        // Starts at position 1. Only the rows from there on are expected to be entry titles, which
        // is what the assertions compare.
        for (int position = 1; position < list.getAdapter().getCount(); position++) {
            titles.add(((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        // Moving the looper clock 20 ms forward after each event lets posted work and time-based
        // touch handling run before the next event.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    @Test
    public void listShowsTheFeedsEntriesNewestFirst() {
        ListView list = openLoadedList().getListView();

        assertEquals(RSS20_TITLES, titles(list));
        TextView date = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.date);
        // The date column shows the entry's date after it has passed through DateFormatter.
        assertEquals(DateFormatter.formatDate("Fri, 05 Jan 2024 18:00:00 +0000"), date.getText().toString());
    }

    @Test
    public void pullingTheListDownFetchesTheFeedAgainAndShowsIt() {
        ContentValues stored = new ContentValues();
        stored.put("channel_id", RSS20.hashCode());
        stored.put("guid", "news-1");
        stored.put("title", "Old title");
        // Stored before the screen opens, so the list has a row for this channel from the start.
        RuntimeEnvironment.getApplication().getContentResolver().insert(ItemsContract.CONTENT_URI, stored);
        Rss33555 activity = Robolectric.buildActivity(Rss33555.class).setup().visible().get();
        // With a stored row present, opening the screen starts no fetch.
        assertNull(shadowOf(activity).getNextStartedService());
        assertEquals(Arrays.asList("Old title"), titles(activity.getListView()));

        // A vertical drag from y 10 through 200 to 400 at a fixed x; together with the two events
        // below, it pulls the list down and triggers a refresh that starts the service.
        touch(activity.getListView(), MotionEvent.ACTION_DOWN, 100, 10);
        touch(activity.getListView(), MotionEvent.ACTION_MOVE, 100, 200);
        touch(activity.getListView(), MotionEvent.ACTION_UP, 100, 400);
        runStartedService();

        // After the refresh, the old title has been replaced and the list matches the feed's four
        // entries.
        assertEquals(RSS20_TITLES, titles(activity.getListView()));
    }

    @Test
    public void tapOpensTheEntryScreenOnThatEntryAndSwipingMovesToTheNext() {
        Rss33555 activity = openLoadedList();
        ListView list = activity.getListView();
        // No view is passed. The click gives position 2 and that row's id from the adapter.
        list.performItemClick(null, 2, list.getAdapter().getItemId(2));
        // The entry screen is built from the intent the list screen started, so it opens with
        // whatever that intent carries.
        RSSClassicContentActivity entry = Robolectric.buildActivity(RSSClassicContentActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().visible().get();
        ViewPager pager = (ViewPager) entry.findViewById(R.id.pager);
        CursorPagerAdapter pages = (CursorPagerAdapter) pager.getAdapter();
        // The pager opens on the page whose id matches the tapped row's id.
        assertEquals(list.getAdapter().getItemId(2), pages.getItemId(pager.getCurrentItem()));

        // A leftward drag from x 300 to 20 at a fixed y; together with the three events below, it
        // swipes the pager forward one page.
        touch(pager, MotionEvent.ACTION_DOWN, 300, 100);
        touch(pager, MotionEvent.ACTION_MOVE, 250, 100);
        touch(pager, MotionEvent.ACTION_MOVE, 100, 100);
        touch(pager, MotionEvent.ACTION_UP, 20, 100);

        // The next page matches list position 3, so pager order follows list order.
        assertEquals(list.getAdapter().getItemId(3), pages.getItemId(pager.getCurrentItem()));
    }

    @Test
    public void longPressSharesTheEntrysLink() {
        Rss33555 activity = openLoadedList();
        ListView list = activity.getListView();
        // The listener is called directly with position 1 and its id. Position 1 is the newest
        // entry, whose link is /news/harbour-festival.html.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, list.getAdapter().getItemId(1));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Checked with contains, so the shared text may hold more than the full link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(StandInServer.BASE + "/news/harbour-festival.html"));
    }
}
