package com.mivorio.dev130378.app163243;

final class YoutubeFormatRule extends com.a.a.a.a {
    final FeedItemRules owner;
    private String format = "";
    private String mediaUrl = "";

    YoutubeFormatRule(FeedItemRules rules, com.a.a.a.c ruleType, String path, String... attributes) {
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
                mediaUrl = value;
                return;
            case 1:
        }
        format = value;
        // Only format "5" copies the stored url into media_link; format "1" leaves the entry
        // unchanged, and the url used is the one from the last index 0 call.
        if ((format != null) && (format.equals("5")))
            entry.setField("media_link", mediaUrl);
    }
}
