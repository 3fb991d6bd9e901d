package com.mivorio.dev130378.app163243;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class Rss20ItemRules extends FeedItemRules {
    private boolean includeMedia = false;

    public Rss20ItemRules(boolean includeMedia) {
        this.includeMedia = includeMedia;
    }

    @Override
    public final Map getFieldMap() {
        // A new map is built on each call; the ITEM key holds the item element path itself rather
        // than a field.
        Map map = new HashMap();
        map.put("title", "/rss/channel/item/title");
        map.put("link", "/rss/channel/item/link");
        map.put("guid", "/rss/channel/item/guid");
        map.put("description", "/rss/channel/item/description");
        map.put("pubdate", "/rss/channel/item/pubDate");
        map.put("encoded", "/rss/channel/item/[http://purl.org/rss/1.0/modules/content/]encoded");
        map.put("ITEM", "/rss/channel/item");
        return map;
    }

    @Override
    public final void addExtraRules(ArrayList rules) {
        FeedBuilder.addRule(rules, "channel_image", "/rss/channel/image/url");
        // This media:content rule sets media_link only, unlike the thumb-setting one FeedItemRules
        // can add.
        if (this.includeMedia) {
            rules.add(new MediaContentRule(this, com.a.a.a.c.ATTRIBUTE, "/rss/channel/item/[http://search.yahoo.com/mrss/]content", new String[]{"url", "type"}));
        }
    }

    @Override
    public final String getItemPath() {
        return "/rss/channel/item";
    }
}
