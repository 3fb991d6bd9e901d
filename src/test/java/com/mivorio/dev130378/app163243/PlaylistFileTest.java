/*
 * Feeds each playlist-file parser a literal text and checks that it returns the entry addresses as
 * strings, in file order.
 */
package com.mivorio.dev130378.app163243;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

/** The entries each playlist-file format yields when a manager expands a playlist-file track. */
public class PlaylistFileTest {

    @Test
    public void plsEntriesAreItsFileLinesInOrder() {
        // Only FileN keys count, matched regardless of case, with spaces around the equals sign
        // and the value dropped; Title, Version and count lines are skipped.
        assertEquals(Arrays.asList("http://a/1", "http://a/2"), PlsPlaylist.parse(
                "[playlist]\r\nNumberOfEntries=2\r\nFile1=http://a/1\r\nTitle1=One\r\nfile2 = http://a/2 \r\nVersion=2\r\n"));
    }

    @Test
    public void m3uEntriesAreItsLinesThatAreNoComments() {
        // Lines starting with # and blank lines are skipped; surrounding spaces and the trailing
        // carriage return are trimmed.
        assertEquals(Arrays.asList("http://a/1", "http://a/2"),
                M3uPlaylist.parse("#EXTM3U\n#EXTINF:-1,One\nhttp://a/1\n\n  http://a/2  \r\n"));
    }

    @Test
    public void asxEntriesAreItsRefHrefs() {
        // Element and attribute names match regardless of case, and href values may use double or
        // single quotes.
        assertEquals(Arrays.asList("http://a/1", "http://a/2"), AsxPlaylist.parse(
                "<asx version=\"3.0\"><entry><title>One</title><ref href=\"http://a/1\"/></entry><Entry><REF HREF='http://a/2' /></Entry></asx>"));
    }

    @Test
    public void xspfEntriesAreItsTrackLocationsUnescaped() {
        // The &amp; entity is decoded and surrounding spaces trimmed; title elements are ignored.
        assertEquals(Arrays.asList("http://a/1?x=1&y=2", "http://a/2"), XspfPlaylist.parse(
                "<playlist version=\"1\"><trackList><track><location>http://a/1?x=1&amp;y=2</location></track>"
                        + "<track><title>Two</title><location> http://a/2 </location></track></trackList></playlist>"));
    }
}
