package com.mivorio.dev130378.app163243;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes dates as "yyyy-MM-dd HH:mm:ss" in local time, so that they sort in time order as text.
 */
final class DateFormatter {
    private static final String STORED = "yyyy-MM-dd HH:mm:ss";
    // RFC 822 dates (RSS 2.0) with or without the day name, then ISO 8601 dates (Atom, dc:date),
    // whose zone is first rewritten from "Z" or "+01:00" to "+0000" or "+0100".
    private static final String[] FEED_FORMATS = {
        "EEE, d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm Z",
        "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mmZ", "yyyy-MM-dd"
    };

    static String getCurrentDate() {
        return new SimpleDateFormat(STORED, Locale.US).format(new Date());
    }

    /** A feed's date in the stored form; a date in no known format gives the current date. */
    static String formatDate(String feedDate) {
        String date = feedDate.trim().replaceFirst("(:\\d\\d)\\.\\d+", "$1")
                .replaceFirst("Z$", "+0000").replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        for (String format : FEED_FORMATS) {
            try {
                return new SimpleDateFormat(STORED, Locale.US).format(new SimpleDateFormat(format, Locale.US).parse(date));
            } catch (ParseException e) {
                // try the next format
            }
        }
        return getCurrentDate();
    }
}
