package com.mivorio.dev130378.app163243;

/**
 * What an RSS screen shows of an entry: the feed's own content.
 */
enum ContentState {
    SHOW_RSS_CONTENT
}
