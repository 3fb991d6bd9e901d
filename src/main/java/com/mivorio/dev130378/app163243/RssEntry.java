/*
 * Collects one feed entry's fields as a parser hands them over by name through setField, resolving
 * relative links against a base built from feed-level and entry-level xmlbase values. resetFields
 * clears per-entry fields between entries but keeps feedBase and channelImage, so feed-level
 * values carry over. findThumbnail fills an empty thumbnail from the first img in given HTML.
 */
package com.mivorio.dev130378.app163243;

import android.content.ContentResolver;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public final class RssEntry {

    ContentResolver resolver;
    long id;
    private String baseUrl;
    private String feedBase;
    String channelImage;
    String title;
    String guid;
    String link;
    String thumbnail;
    String description;
    String content;
    String pubDate;
    String updated;
    String encoded;
    String fetchedDate;
    String mediaLink;
    boolean fetchEnabled;
    boolean forceRefresh = false;
    boolean hasDate;
    boolean valid;

    RssEntry(ContentResolver resolver, long id, boolean fetchEnabled, boolean forceRefresh) {
        this.fetchEnabled = fetchEnabled;
        this.resolver = resolver;
        this.id = id;
        this.forceRefresh = forceRefresh;
        this.fetchedDate = "";
        // fetchedDate is taken once here and becomes the default pubDate on every resetFields
        // call.
        this.fetchedDate = DateFormatter.getCurrentDate();
        resetFields();
        this.feedBase = "";
        this.channelImage = "";
    }

    /**
     * valid starts true and hasDate false; only a pubdate or updated field sets hasDate.
     */
    public final void resetFields() {
        this.title = "";
        this.guid = "";
        this.link = "";
        this.mediaLink = "";
        this.thumbnail = "";
        this.description = "";
        this.content = "";
        this.pubDate = this.fetchedDate;
        this.updated = "";
        this.encoded = "";
        this.baseUrl = "";
        this.valid = true;
        this.hasDate = false;
    }

    /**
     * Unknown names are ignored. description and content append, joining repeated values with one
     * space, while the other fields overwrite.
     */
    public final void setField(String fieldName, String _value) {
        String value = _value;
        if (fieldName == "title") {
            this.title = value;
        } else if (fieldName == "guid") {
            this.guid = value;
        } else if (fieldName == "link") {
            if ((value != null) && (value.startsWith("/"))) value = value.substring(1);

            if (value != null) {
                if ((this.baseUrl.equals("")) || (value.indexOf("http://") != -1) || (value.indexOf("https://") != -1))
                    this.link = value;
                else {
                    this.link = (this.baseUrl + "/" + value);
                }
            }
            // A null value leaves the previous link, which is still stripped of NUL characters and
            // trimmed.
            this.link = this.link.replaceAll("\0", "");
            this.link = this.link.trim();
        } else if (fieldName == "media_link") {
            if ((value != null) && (value.startsWith("/"))) value = value.substring(1);

            if (value != null) {
                if ((this.baseUrl.equals("")) || (value.indexOf("http://") != -1) || (value.indexOf("https://") != -1))
                    this.mediaLink = value;
                else {
                    this.mediaLink = (this.baseUrl + "/" + value);
                }
            }
            this.mediaLink = this.mediaLink.replaceAll("\0", "");
        } else if (fieldName == "description") {
            if (!this.description.equals("")) {
                this.description += " ";
            }
            this.description += value;
        } else if (fieldName == "content") {
            if (!this.content.equals("")) {
                this.content += " ";
            }
            this.content += value;
        } else if (fieldName == "pubdate") {
            this.hasDate = true;
            this.pubDate = DateFormatter.formatDate(value);
        } else if (fieldName == "updated") {
            this.hasDate = true;
            this.updated = DateFormatter.formatDate(value);
        } else if (fieldName == "thumb") {
            this.thumbnail = value;
        } else if (fieldName == "encoded") {
            this.encoded = value;
        } else if (fieldName == "xmlbase") {
            if (value.startsWith("/")) {
                value = value.substring(1);
            }
            if (value.endsWith("/")) {
                value = value.substring(0, value.length() - 1);
            }
            if (this.baseUrl.equals(""))
                if (!this.feedBase.equals(""))
                    this.baseUrl = (this.feedBase + "/" + value);
                else
                    this.baseUrl = value;
            else
                this.baseUrl = (this.baseUrl + "/" + value);
        } else if (fieldName == "feed_xmlbase") {
            int index = value.lastIndexOf("/");
            if ((index != -1) && (value.indexOf(".", index) != -1)) {
                value = value.substring(0, index);
            }
            if (value.endsWith("/")) {
                value = value.substring(0, value.length() - 1);
            }
            this.feedBase = (value);
        } else if (fieldName == "channel_image") {
            this.channelImage = value;
        }
    }

    /**
     * Returns true only when this call set a thumbnail; an existing thumbnail is kept and gives
     * false, as does HTML whose first img has no src.
     */
    final boolean findThumbnail(String html) {
        boolean returnValue = false;
        if ((this.thumbnail != null) && (!this.thumbnail.equals(""))) {
            returnValue = false;
        } else {
            Element img = null;

            // Falls back to parsing as a body fragment if the full-document parse gives null.
            Document doc = Jsoup.parse(html);
            if (doc == null) {
                doc = Jsoup.parseBodyFragment(html);
            }
            if (doc != null) {
                img = doc.select("img").first();
                if (img != null) {
                    this.thumbnail = img.attr("src");
                }
            }
            returnValue = (this.thumbnail != null) && (!this.thumbnail.equals(""));
        }

        return returnValue;
    }

}
