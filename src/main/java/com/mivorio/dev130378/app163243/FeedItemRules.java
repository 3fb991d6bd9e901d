package com.mivorio.dev130378.app163243;

import java.util.ArrayList;
import java.util.Map;

abstract class FeedItemRules {
    public void addExtraRules(ArrayList rules) {
    }

    /**
     * includeMediaContent adds the media:content thumb rule and includeGroupThumbnail adds a
     * thumbnail rule under the group path; every other rule here is always added.
     */
    public void addMediaRules(ArrayList rules, boolean includeGroupThumbnail, boolean includeMediaContent) {
        // This and the next rule differ only in whether the Media RSS namespace ends in a slash,
        // so feeds using either spelling match.
        rules.add(new MrssThumbnailRule(this, com.a.a.a.c.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss/]thumbnail", new String[]{"url"}));
        rules.add(new MrssThumbnailAltRule(this, com.a.a.a.c.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss]thumbnail", new String[]{"url"}));
        rules.add(new MrssContentThumbRule(this, com.a.a.a.c.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss/]content/[http://search.yahoo.com/mrss/]thumbnail", new String[]{"url"}));
        rules.add(new EnclosureRule(this, com.a.a.a.c.ATTRIBUTE, getItemPath() + "/enclosure", new String[]{"type", "url", "length"}));
        if (includeMediaContent) {
            rules.add(new MediaContentThumbRule(this, com.a.a.a.c.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss/]content", new String[]{"url", "type"}));
        }
        rules.add(new AtomLinkRule(this, com.a.a.a.c.ATTRIBUTE, getItemPath() + "/[http://www.w3.org/2005/Atom]link", new String[]{"type", "rel", "href"}));
        // Plain image/url and image children of an item are also registered under the thumb field
        // through FeedBuilder.addRule.
        FeedBuilder.addRule(rules, "thumb", getItemPath() + "/image/url");
        FeedBuilder.addRule(rules, "thumb", getItemPath() + "/image");
        if (includeGroupThumbnail)
            rules.add(new GroupThumbnailRule(this, com.a.a.a.c.ATTRIBUTE, getGroupPath() + "/[http://search.yahoo.com/mrss/]thumbnail", new String[]{"url"}));
    }

    public abstract String getItemPath();

    public void addGroupRules(ArrayList rules) {
        rules.add(new GroupMediaThumbRule(this, com.a.a.a.c.ATTRIBUTE, getGroupPath() + "/[http://search.yahoo.com/mrss/]thumbnail", new String[]{"url"}));
        rules.add(new YoutubeFormatRule(this, com.a.a.a.c.ATTRIBUTE, getGroupPath() + "/[http://search.yahoo.com/mrss/]content", new String[]{"url", "[http://gdata.youtube.com/schemas/2007]format"}));
        FeedBuilder.addRule(rules, "updated", getGroupPath() + "/[http://gdata.youtube.com/schemas/2007]uploaded");
        FeedBuilder.addRule(rules, "description", getGroupPath() + "/[http://search.yahoo.com/mrss/]description");
    }

    public String getGroupPath() {
        return getItemPath() + "/[http://search.yahoo.com/mrss/]group";
    }

    public abstract Map getFieldMap();
}
