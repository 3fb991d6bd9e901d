/*
 * Tests the RSS fetch and date handling under Robolectric. fetch builds the intent that RssService
 * reads and runs its onHandleIntent on the test thread; the channel id is the file path's
 * hashCode. rows then reads that channel back from the items provider, newest first, as one string
 * per row. The tests cover three feed formats, deletion of entries that are stale after a refresh,
 * and date strings that must sort in time order as text.
 */
package com.mivorio.dev130378.app163243;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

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

@RunWith(RobolectricTestRunner.class)
public class RssFeedTest {

    @Before
    public void startServer() throws Exception {
        // Each test fetches from this server, so it is started before every test.
        StandInServer.start();
    }

    /** Fetches the stand-in server's file into the channel of that name, as the list screen has it done. */
    private static long fetch(String file, boolean removeStale) {
        // The same path always gives the same hashCode, so the id returned below finds the rows
        // written here. For example, fetch("/feeds/atom.xml", false) writes to and returns
        // "/feeds/atom.xml".hashCode(), widened to long.
        Intent intent = new Intent().putExtra("CHANNEL_ID", (long) file.hashCode())
                .putExtra("URL", StandInServer.BASE + file).putExtra("MEDIA_SUPPORT", true)
                .putExtra("REMOVE_ITEMS_NOT_IN_FEED", removeStale);
        // The service is created but never started. Calling onHandleIntent directly does the whole
        // fetch on the test thread before the call returns.
        Robolectric.buildService(RssService.class, intent).create().get().onHandleIntent(intent);
        // Runs whatever the fetch posted to the main looper, so nothing is left pending when the
        // rows are read.
        ShadowLooper.idleMainLooper();
        return file.hashCode();
    }

    /** The channel's rows, newest first, as "column | column ..." with the server's address left out. */
    private static List<String> rows(long channelId, String... columns) {
        List<String> rows = new ArrayList<String>();
        // Restricts the query to one channel, and sorts by pubdate descending to give the
        // newest-first order that the expected lists use.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(ItemsContract.CONTENT_URI, columns,
                "channel_id= ?", new String[] { String.valueOf(channelId) }, "pubdate DESC");
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < columns.length; i++) {
                // Joins the columns with " | ". With columns title and link, the first rss20 row
                // becomes "Harbour festival opens | /news/harbour-festival.html".
                row.append(i > 0 ? " | " : "").append(cursor.getString(i));
            }
            // Removing the server's base address keeps the expected strings free of host and port.
            // A link to another host, such as the library entry, stays whole.
            rows.add(row.toString().replace(StandInServer.BASE, ""));
        }
        cursor.close();
        return rows;
    }

    @Test
    public void eachFeedFormatGivesItsEntriesLinksAndThumbnails() {
        // media_link is expected only where the entry carries media. channel_image is the
        // feed-level image, repeated on every row of the channel.
        String[] columns = { "title", "link", "thumb", "media_link", "channel_image" };
        // RSS 2.0: each row carries the teal channel image, and only the first entry has a
        // media_link.
        assertEquals(Arrays.asList(
                "Harbour festival opens | /news/harbour-festival.html | /feeds/img/red.png | /feeds/img/red.png | /feeds/img/teal.png",
                "Library extends its hours | https://library.example.org/hours.html | /feeds/img/green.png |  | /feeds/img/teal.png",
                "New ferry timetable | /news/ferry-timetable.html | /feeds/img/blue.png |  | /feeds/img/teal.png",
                "Market moves to the square | /news/market.html | /feeds/img/orange.png |  | /feeds/img/teal.png"),
                rows(fetch("/feeds/rss20.xml", false), columns));
        // Atom: no entry gets a channel image, so the last column is empty on every row.
        assertEquals(Arrays.asList(
                "Spring clean-up day | /blog/clean-up.html | /feeds/img/purple.png | /feeds/img/purple.png | ",
                "Bridge repairs finished | /blog/bridge.html | /feeds/img/teal.png |  | ",
                "Choir concert on Sunday | /blog/choir.html | /feeds/img/green.png |  | "),
                rows(fetch("/feeds/atom.xml", false), columns));
        // RSS 1.0: the second entry has no thumbnail, and every row shares the blue channel image.
        assertEquals(Arrays.asList(
                "Budget approved | /council/budget.html | /feeds/img/orange.png |  | /feeds/img/blue.png",
                "Parking rules change | /council/parking.html |  |  | /feeds/img/blue.png",
                "Trees for every street | /council/trees.html | /feeds/img/green.png |  | /feeds/img/blue.png"),
                rows(fetch("/feeds/rss10.xml", false), columns));
    }

    @Test
    public void refreshDeletesOnlyTheChannelsRowsThatTheFeedNoLongerHas() {
        long channel = "/feeds/rss20.xml".hashCode();
        long broken = "/feeds/broken.xml".hashCode();
        // Three channels each get a stale row: the one refreshed below, id 1 which no feed uses,
        // and the one whose feed cannot be parsed.
        for (long channelId : new long[] { channel, 1, broken }) {
            ContentValues stale = new ContentValues();
            stale.put("channel_id", channelId);
            stale.put("guid", "gone");
            // An old last_update and a guid that no feed uses make this row one that a successful
            // refresh of its own channel should remove.
            stale.put("last_update", "2000-01-01 00:00:00");
            RuntimeEnvironment.getApplication().getContentResolver().insert(ItemsContract.CONTENT_URI, stale);
        }

        // Passing true asks the service to remove items of this channel that are not in the feed.
        fetch("/feeds/rss20.xml", true);

        // Only the four guids from the feed remain, which shows the stale row of the refreshed
        // channel was deleted.
        assertEquals(Arrays.asList("news-1", "news-2", "news-3", "news-4"), rows(channel, "guid"));
        // Channel 1 was never fetched, so its row survives the other channel's refresh.
        assertEquals(Arrays.asList("gone"), rows(1, "guid"));

        // A feed that can't be parsed refreshes nothing, so nothing is deleted.
        fetch("/feeds/broken.xml", true);
        assertEquals(Arrays.asList("gone"), rows(broken, "guid"));
    }

    @Test
    public void feedDatesOfEachFormatSortInTimeOrderAsText() {
        // The reference instant, 18:00 UTC on that day, to which every form below must format.
        String date = DateFormatter.formatDate("Fri, 05 Jan 2024 18:00:00 +0000");
        // Each string is the same instant: a GMT zone name, no weekday with a +0100 offset (19:00
        // − 1 h = 18:00), no seconds, ISO with Z, and ISO with milliseconds and −05:00 (13:00 + 5
        // h = 18:00, with .250 dropped at seconds precision).
        for (String sameTime : new String[] { "Fri, 05 Jan 2024 18:00:00 GMT", "05 Jan 2024 19:00:00 +0100",
                "Fri, 05 Jan 2024 18:00 +0000", "2024-01-05T18:00:00Z", "2024-01-05T13:00:00.250-05:00" }) {
            assertEquals(sameTime, date, DateFormatter.formatDate(sameTime));
        }
        // With fixed-width "yyyy-MM-dd HH:mm:ss" text, string order is the same as time order,
        // which the compareTo checks below depend on.
        assertTrue(date.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // One second before the reference must sort before it as text.
        assertTrue(DateFormatter.formatDate("2024-01-05T17:59:59Z").compareTo(date) < 0);
        // A date with no time part still formats so that it sorts before a later date.
        assertTrue(DateFormatter.formatDate("2023-12-31").compareTo(date) < 0);
        // Text that is not a date must format to no earlier than getCurrentDate, so such entries
        // sort as new.
        assertTrue(DateFormatter.formatDate("next Friday").compareTo(DateFormatter.getCurrentDate()) >= 0);
    }
}
