/*
 * Pulls stream locations out of PLS text. Each FileN=location line, in any letter case and with
 * any spacing around the equals sign, gives its trimmed location in file order; other lines are
 * ignored.
 */
package com.mivorio.dev130378.app163243;

import java.util.ArrayList;
import java.util.List;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A PLS playlist file: its entries are the FileN=location lines. */
final class PlsPlaylist {
    static final List<String> mimeTypes = Arrays.asList("audio/x-scpls", "audio/scpls");
    /**
     * MULTILINE lets ^ and $ match at every line, not just the text's ends.
     */
    private static final Pattern FILE = Pattern.compile("^\\s*File\\d+\\s*=\\s*(.+?)\\s*$", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

    static List<String> parse(String text) {
        List<String> entries = new ArrayList<String>();
        for (Matcher m = FILE.matcher(text); m.find(); )
            entries.add(m.group(1));
        return entries;
    }
}
