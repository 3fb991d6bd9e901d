package com.mivorio.dev130378.app163243;

/**
 * Writes each received value to thumb and ignores the index.
 */
final class MrssThumbnailAltRule extends com.a.a.a.a {
    final FeedItemRules owner;

    MrssThumbnailAltRule(FeedItemRules rules, com.a.a.a.c ruleType, String path, String... attributes) {
        super(ruleType, path, attributes);
        owner = rules;
    }

    @Override
    public final void a(int index, String value, Object target) {
        ((RssEntry) target).setField("thumb", value);
    }
}
