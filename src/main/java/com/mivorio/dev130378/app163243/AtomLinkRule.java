/*
 * Maps an Atom link element's attributes onto an RssEntry: type and rel are held in fields, and
 * the href value decides whether the entry gets an image thumbnail and media link, a page link, or
 * both.
 */
package com.mivorio.dev130378.app163243;

final class AtomLinkRule extends com.a.a.a.a {
    private String href = "";
    private String rel = "";
    private String type = "";
    final FeedItemRules owner;

    AtomLinkRule(FeedItemRules rules, com.a.a.a.c ruleType, String path, String... attributes) {
        super(ruleType, path, attributes);
        owner = rules;
    }

    @Override
    public final void a(int index, String value, Object target) {
        RssEntry entry = (RssEntry) target;
        // Case numbers follow the type, rel, href order that FeedItemRules registers this rule
        // with. Type and rel keep their last stored values between calls, so the href checks read
        // the most recently stored pair.
        switch (index) {
            default:
                return;
            case 0:
                type = value;
                return;
            case 1:
                rel = value;
                return;
            case 2:
        }

        href = value;
        if ((type != null) && (type.indexOf("image") != -1) && (rel != null) && (rel.equals("enclosure"))) {
            entry.setField("media_link", href);
            entry.setField("thumb", href);
        }
        if ((type != null) && (!type.equals("text/html")))
            return;
        if ((rel != null) && (!rel.equals("self")) && (!rel.equals("alternate")))
            return;

        entry.setField("link", value);
    }
}
