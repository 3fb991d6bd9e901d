package com.mivorio.dev130378.app163243;

import java.util.HashMap;
import java.util.Map;

/**
 * Channel rules for RSS 1.0 (RDF) feeds: the channel's image, which every item row keeps.
 */
public final class RdfChannelRules extends FeedItemRules {
    private static final String RDF = "/[http://www.w3.org/1999/02/22-rdf-syntax-ns#]RDF";

    @Override
    public final Map getFieldMap() {
        Map map = new HashMap();
        map.put("channel_image", RDF + "/[http://purl.org/rss/1.0/]image/[http://purl.org/rss/1.0/]url");
        return map;
    }

    @Override
    public final String getItemPath() {
        return RDF + "/[http://purl.org/rss/1.0/]channel";
    }
}
