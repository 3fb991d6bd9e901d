package com.mivorio.dev130378.app163243;

final class MediaContentThumbRule extends com.a.a.a.a {
    private String link = "";
    final FeedItemRules owner;
    private String type = "";

    MediaContentThumbRule(FeedItemRules rules, com.a.a.a.c ruleType, String path, String... attributes) {
        super(ruleType, path, attributes);
        owner = rules;
    }

    @Override
    public final void a(int index, String value, Object target) {
        RssEntry entry = (RssEntry) target;
        switch (index) {
            default:
                return;
            case 0:
                link = value;
                return;
            case 1:
        }

        type = value;
        if ((type != null) && (type.indexOf("image") != -1)) {
            // The check compares against the empty string, so a thumb set by an earlier rule is
            // kept; a null thumbnail does not count as empty.
            if ("".equals(entry.thumbnail))
                entry.setField("thumb", link);
            entry.setField("media_link", link);
        }
    }
}
