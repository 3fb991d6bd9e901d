/*
 * Checks Playlist's next and previous on three tracks under each repeat and playlist mode; both
 * return false when they cannot move, and the index then stays as it was.
 */
package com.mivorio.dev130378.app163243;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PlaylistTest {

    /**
     * Items are titled Track 0 to Track 2 with matching file names; the index and modes are set
     * after construction.
     */
    private static Playlist threeTracks(int current, RepeatMode repeat, PlaylistMode mode) {
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (int i = 0; i < 3; i++) {
            AudioItemBuilder item = new AudioItemBuilder();
            item.title = "Track " + i;
            item.uri = "track" + i + ".wav";
            items.add(item.build());
        }
        Playlist playlist = new Playlist("id", "id", items);
        playlist.setCurrentIndex(current);
        playlist.setRepeatMode(repeat);
        playlist.setPlaylistMode(mode);
        return playlist;
    }

    @Test
    public void inOrderTheEndsStopUnlessAllTracksRepeat() {
        Playlist off = threeTracks(2, RepeatMode.OFF, PlaylistMode.SEQUENTIAL);
        // With repeat OFF, next from the last track fails and the index stays at 2.
        assertFalse(off.next(ExpandMode.MANUAL));
        assertEquals(2, off.getCurrentIndex());
        off.setCurrentIndex(0);
        assertFalse(off.previous());
        // From index 0 the sequential step goes to 1 whichever ExpandMode is passed.
        assertTrue(off.next(ExpandMode.AUTOMATIC));
        assertEquals(1, off.getCurrentIndex());

        Playlist all = threeTracks(2, RepeatMode.ALL_TRACKS, PlaylistMode.SEQUENTIAL);
        // ALL_TRACKS wraps in both directions: from 2 forward to 0, and from 0 back to 2.
        assertTrue(all.next(ExpandMode.AUTOMATIC));
        assertEquals(0, all.getCurrentIndex());
        assertTrue(all.previous());
        assertEquals(2, all.getCurrentIndex());
    }

    @Test
    public void oneTrackRepeatsOnlyWhenTheTrackEnds() {
        Playlist one = threeTracks(1, RepeatMode.ONE_TRACK, PlaylistMode.SEQUENTIAL);
        // The test treats AUTOMATIC as a track ending, so ONE_TRACK keeps index 1, while a MANUAL
        // next still advances to 2.
        assertTrue(one.next(ExpandMode.AUTOMATIC));
        assertEquals(1, one.getCurrentIndex());
        assertTrue(one.next(ExpandMode.MANUAL));
        assertEquals(2, one.getCurrentIndex());
    }

    @Test
    public void shuffleAlwaysMovesToAnotherTrack() {
        Playlist shuffle = threeTracks(2, RepeatMode.OFF, PlaylistMode.SHUFFLE);
        // Twenty steps over three tracks: each must land on a valid index other than the current
        // one, and shuffle with repeat OFF never reports an end.
        for (int i = 0; i < 20; i++) {
            int before = shuffle.getCurrentIndex();
            assertTrue(shuffle.next(ExpandMode.MANUAL));
            assertNotEquals(before, shuffle.getCurrentIndex());
            assertTrue(shuffle.isValidIndex(shuffle.getCurrentIndex()));
        }
    }
}
