package com.mivorio.dev130378.app163243;

import java.util.HashMap;
import java.util.Map;

/**
 * Item rules for RSS 1.0 (RDF) feeds, whose items stand beside the channel under rdf:RDF; the
 * Dublin Core date is the item's date.
 */
public final class RdfItemRules extends FeedItemRules {
    private static final String ITEM = "/[http://www.w3.org/1999/02/22-rdf-syntax-ns#]RDF/[http://purl.org/rss/1.0/]item";

    @Override
    public final Map getFieldMap() {
        Map map = new HashMap();
        map.put("title", ITEM + "/[http://purl.org/rss/1.0/]title");
        map.put("link", ITEM + "/[http://purl.org/rss/1.0/]link");
        map.put("description", ITEM + "/[http://purl.org/rss/1.0/]description");
        map.put("pubdate", ITEM + "/[http://purl.org/dc/elements/1.1/]date");
        map.put("encoded", ITEM + "/[http://purl.org/rss/1.0/modules/content/]encoded");
        map.put("ITEM", ITEM);
        return map;
    }

    @Override
    public final String getItemPath() {
        return ITEM;
    }
}
