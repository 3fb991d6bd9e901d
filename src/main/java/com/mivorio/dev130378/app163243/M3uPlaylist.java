package com.mivorio.dev130378.app163243;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** An M3U playlist file: one location a line; lines starting with # are comments. */
final class M3uPlaylist {
    static final List<String> mimeTypes = Arrays.asList("audio/x-mpegurl", "audio/mpegurl", "application/vnd.apple.mpegurl");

    static List<String> parse(String text) {
        List<String> entries = new ArrayList<String>();
        for (String line : text.split("\r?\n")) {
            line = line.trim();
            if (line.length() > 0 && !line.startsWith("#"))
                entries.add(line);
        }
        return entries;
    }
}
