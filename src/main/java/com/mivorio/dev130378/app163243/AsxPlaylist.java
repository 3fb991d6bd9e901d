/*
 * Pulls the track URLs out of ASX playlist text with one case-insensitive regular expression,
 * keeping their order in the document.
 */
package com.mivorio.dev130378.app163243;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** An ASX playlist file: its entries are the href of each ref element. */
final class AsxPlaylist {
    static final List<String> mimeTypes = Arrays.asList("video/x-ms-asf", "audio/x-ms-asf", "video/x-ms-asx");
    /**
     * Matches a ref tag whose href is in single or double quotes, so <REF HREF = 'a.mp3'> gives
     * a.mp3; an unquoted or empty href is skipped.
     */
    private static final Pattern REF = Pattern.compile("<ref\\s+href\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    static List<String> parse(String text) {
        List<String> entries = new ArrayList<String>();
        for (Matcher m = REF.matcher(text); m.find(); )
            entries.add(m.group(1).trim());
        return entries;
    }
}
