package com.mivorio.dev130378.app163243;

import android.net.Uri;

/**
 * The feed items that ItemsProvider keeps, one row per entry of a channel.
 */
public final class ItemsContract {
    public static final String AUTHORITY = "com.mivorio.dev130378.app163243.items";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/items");
}
