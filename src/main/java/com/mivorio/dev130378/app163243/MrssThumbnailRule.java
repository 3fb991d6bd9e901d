package com.mivorio.dev130378.app163243;

/**
 * Copies every value it receives into the thumb field, whatever the index.
 */
final class MrssThumbnailRule extends com.a.a.a.a {
    final FeedItemRules owner;

    MrssThumbnailRule(FeedItemRules rules, com.a.a.a.c ruleType, String path, String... attributes) {
        super(ruleType, path, attributes);
        owner = rules;
    }

    @Override
    public final void a(int index, String value, Object target) {
        ((RssEntry) target).setField("thumb", value);
    }
}
