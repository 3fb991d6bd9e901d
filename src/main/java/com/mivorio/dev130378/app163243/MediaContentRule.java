package com.mivorio.dev130378.app163243;

final class MediaContentRule extends com.a.a.a.a {
    private String mediaLink = "";
    final Rss20ItemRules owner;
    private String type = "";

    MediaContentRule(Rss20ItemRules rules, com.a.a.a.c ruleType, String path, String... attributes) {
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
                mediaLink = value;
                return;
            case 1:
        }
        // Only the url stored by an earlier index 0 call is used, so with no such call media_link
        // is set to the empty string.
        type = value;
        if ((type != null) && (type.indexOf("image") != -1)) {
            entry.setField("media_link", mediaLink);
        }
    }
}
