package com.mivorio.dev130378.app163243;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Entry rules for Atom feeds: every path hangs off the Atom feed/entry elements, and the entry's
 * link comes from its link elements' rel, type and href.
 */
public final class AtomRules extends FeedItemRules {
    private static final String ENTRY = "/[http://www.w3.org/2005/Atom]feed/[http://www.w3.org/2005/Atom]entry";

    @Override
    public final Map getFieldMap() {
        Map map = new HashMap();
        map.put("title", ENTRY + "/[http://www.w3.org/2005/Atom]title");
        map.put("guid", ENTRY + "/[http://www.w3.org/2005/Atom]id");
        map.put("description", ENTRY + "/[http://www.w3.org/2005/Atom]summary");
        map.put("content", ENTRY + "/[http://www.w3.org/2005/Atom]content");
        map.put("pubdate", ENTRY + "/[http://www.w3.org/2005/Atom]published");
        map.put("updated", ENTRY + "/[http://www.w3.org/2005/Atom]updated");
        map.put("ITEM", ENTRY);
        return map;
    }

    @Override
    public final void addExtraRules(ArrayList rules) {
        rules.add(new ItemLinkRule(this, com.a.a.a.c.ATTRIBUTE, ENTRY + "/[http://www.w3.org/2005/Atom]link", new String[]{"rel", "type", "href"}));
    }

    @Override
    public final String getItemPath() {
        return ENTRY;
    }
}
