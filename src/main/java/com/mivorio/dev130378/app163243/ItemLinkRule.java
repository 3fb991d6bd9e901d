package com.mivorio.dev130378.app163243;

final class ItemLinkRule extends com.a.a.a.a {
    final AtomRules owner;
    private String link = "";
    private String rel = "";
    private String type = "";

    ItemLinkRule(AtomRules parser, com.a.a.a.c ruleType, String path, String... attributes) {
        super(ruleType, path, attributes);
        owner = parser;
    }

    @Override
    public final void a(int index, String value, Object target) {
        RssEntry entry = (RssEntry) target;
        switch (index) {
            case 0:
                rel = value;
                return;
            case 1:
                type = value;
                return;
            case 2:
                link = value;
                // A null type or rel counts as a match, but the fields start as empty strings, so
                // before any type is stored this test fails; rel alternate with type text/html
                // passes.
                if (((type == null) || (type.equals("text/html")))
                        && ((rel == null) || (rel.equals("self")) || (rel.equals("alternate")))) {
                    entry.setField("link", value);
                }
                // An image type with rel enclosure sets both media_link and thumb, independently
                // of the link test above.
                if ((type != null) && (type.indexOf("image") != -1) && (rel != null) && (rel.equals("enclosure"))) {
                    entry.setField("media_link", value);
                    entry.setField("thumb", value);
                }
                return;
            default:
                return;
        }
    }
}
