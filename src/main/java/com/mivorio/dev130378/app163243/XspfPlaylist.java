/*
 * Extracts track locations from XSPF text with a regex rather than an XML parser, keeping document
 * order.
 */
package com.mivorio.dev130378.app163243;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** An XSPF playlist file: its entries are the location of each track. */
final class XspfPlaylist {
    static final List<String> mimeTypes = Arrays.asList("application/xspf+xml");
    /**
     * The match is case-insensitive, and the lazy group with the surrounding \s* trims whitespace.
     */
    private static final Pattern LOCATION = Pattern.compile("<location>\\s*([^<]+?)\\s*</location>", Pattern.CASE_INSENSITIVE);

    /**
     * Returns an empty list when no location matches. Only &amp; is unescaped, so "<location>
     * a&amp;b.mp3 </location>" gives "a&b.mp3".
     */
    static List<String> parse(String text) {
        List<String> entries = new ArrayList<String>();
        for (Matcher m = LOCATION.matcher(text); m.find(); )
            entries.add(m.group(1).replace("&amp;", "&"));
        return entries;
    }
}
