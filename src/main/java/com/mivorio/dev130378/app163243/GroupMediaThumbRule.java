package com.mivorio.dev130378.app163243;

/**
 * Every received value becomes the thumb, whatever the index.
 */
final class GroupMediaThumbRule extends com.a.a.a.a {
    final FeedItemRules owner;

    GroupMediaThumbRule(FeedItemRules rules, com.a.a.a.c ruleType, String path, String... attributes) {
        super(ruleType, path, attributes);
        owner = rules;
    }

    @Override
    public final void a(int index, String value, Object target) {
        ((RssEntry) target).setField("thumb", value);
    }
}
