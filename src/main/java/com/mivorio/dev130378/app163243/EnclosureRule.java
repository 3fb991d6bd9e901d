package com.mivorio.dev130378.app163243;

final class EnclosureRule extends com.a.a.a.a {
    private String enclosureUrl = "";
    private String linkType = "";
    final FeedItemRules owner;

    EnclosureRule(FeedItemRules rules, com.a.a.a.c ruleType, String path, String... attributes) {
        super(ruleType, path, attributes);
        owner = rules;
    }

    @Override
    public final void a(int index, String value, Object target) {
        RssEntry entry = (RssEntry) target;
        // Other indexes, such as the length attribute registered third by FeedItemRules, are
        // ignored.
        switch (index) {
            default:
                return;
            case 0:
                linkType = value;
                return;
            case 1:
        }
        enclosureUrl = value;
        if ((linkType != null) && (linkType.indexOf("image") != -1))
            entry.setField("thumb", enclosureUrl);
    }
}
