package com.mivorio.dev130378.app163243;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Turns a feed format's rule set into parser rules: a text rule per field, and at the item path a
 * rule that clears the entry at the item's start and saves it at its end.
 */
final class FeedBuilder {

    /** Adds a rule that sets the entry's field to the text at path; the name must be a literal. */
    static void addRule(ArrayList rules, final String fieldName, String path) {
        rules.add(new com.a.a.a.a(com.a.a.a.c.CHARACTER, path) {
            @Override
            public void handleParsedCharacters(String text, Object userObject) {
                ((RssEntry) userObject).setField(fieldName, text);
            }
        });
    }

    /**
     * Adds the field and item rules of the set, then its extra rules; with media its media rules
     * (the group thumbnail unless the YouTube group rules add one, the media content thumbnail when
     * mediaContent), and for YouTube its group rules.
     */
    void addRules(ArrayList rules, FeedItemRules set, boolean media, boolean youTube, boolean mediaContent) {
        for (Iterator it = set.getFieldMap().entrySet().iterator(); it.hasNext();) {
            Map.Entry field = (Map.Entry) it.next();
            if (field.getKey().equals("ITEM")) {
                rules.add(new com.a.a.a.a(com.a.a.a.c.TAG, (String) field.getValue()) {
                    @Override
                    public void handleTag(boolean isStartTag, Object userObject) {
                        if (isStartTag) {
                            ((RssEntry) userObject).resetFields();
                        } else {
                            save((RssEntry) userObject);
                        }
                    }
                });
            } else {
                addRule(rules, (String) field.getKey(), (String) field.getValue());
            }
        }
        set.addExtraRules(rules);
        if (media) {
            set.addMediaRules(rules, !youTube, mediaContent);
        }
        if (youTube) {
            set.addGroupRules(rules);
        }
    }

    /**
     * Writes the entry as its channel's row for its guid (the link when it has none), updating the
     * row when there is one. An entry without a thumbnail takes the first image of its HTML.
     */
    private static void save(RssEntry entry) {
        entry.findThumbnail(entry.encoded + entry.description + entry.content);
        String guid = entry.guid.equals("") ? entry.link : entry.guid;
        ContentValues values = new ContentValues();
        values.put("channel_id", entry.id);
        values.put("title", entry.title);
        values.put("guid", guid);
        values.put("link", entry.link);
        values.put("description", entry.description);
        values.put("content", entry.content);
        values.put("encoded", entry.encoded);
        values.put("pubdate", entry.pubDate);
        values.put("updated", entry.updated);
        values.put("thumb", entry.thumbnail);
        values.put("media_link", entry.mediaLink);
        values.put("channel_image", entry.channelImage);
        values.put("last_update", entry.fetchedDate);
        String[] args = new String[] { String.valueOf(entry.id), guid };
        if (entry.resolver.update(ItemsContract.CONTENT_URI, values, "channel_id= ? AND guid= ?", args) == 0) {
            entry.resolver.insert(ItemsContract.CONTENT_URI, values);
        }
    }
}
