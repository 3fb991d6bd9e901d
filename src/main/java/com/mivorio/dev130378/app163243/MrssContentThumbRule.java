package com.mivorio.dev130378.app163243;

/**
 * Any value it receives goes straight into thumb, for every index.
 */
final class MrssContentThumbRule extends com.a.a.a.a {
    final FeedItemRules owner;

    MrssContentThumbRule(FeedItemRules rules, com.a.a.a.c ruleType, String path, String... attributes) {
        super(ruleType, path, attributes);
        owner = rules;
    }

    @Override
    public final void a(int index, String value, Object target) {
        ((RssEntry) target).setField("thumb", value);
    }
}
