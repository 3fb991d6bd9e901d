package com.mivorio.dev130378.app163243;

/**
 * Sets thumb from every value passed in, regardless of index.
 */
final class GroupThumbnailRule extends com.a.a.a.a {
    final FeedItemRules owner;

    GroupThumbnailRule(FeedItemRules rules, com.a.a.a.c ruleType, String path, String... attributes) {
        super(ruleType, path, attributes);
        owner = rules;
    }

    @Override
    public final void a(int index, String value, Object target) {
        ((RssEntry) target).setField("thumb", value);
    }
}
