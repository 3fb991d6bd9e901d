package com.mivorio.dev130378.app163243;

/** Builder for the title, location and metadata of an audio item. */
public final class AudioItemBuilder {
	/** Specifies how to treat the item URI. */
	SourceType sourceType;
	/** The title of the song. */
	String title;
    /** The source where the song is or "" if empty. */
    String uri;
    /** The artist of the song. */
	String artist;
    /** The URL of the artwork for the song. */
    String artworkUrl;
    /** The link of the item or "" if empty. */
    String link;
    /** The description of the item or "" if empty. */
    String description;
    /** Duration of the item. */
    int duration;
    
    /**
     * Strings start as "" rather than null and the source type as URI, so a fresh builder never
     * carries null text fields.
     */
    public AudioItemBuilder() {
        title = "";
        uri = "";
        artist = "";
        sourceType = SourceType.URI;
        artworkUrl = "";
        link = "";
        description = "";
        duration = 0;
    }

    /**
     * Copies every field of item; item must not be null, since each field read would throw.
     */
    public AudioItemBuilder(AudioItem item) {
        title = item.title;
        uri = item.uri;
        artist = item.artist;
        sourceType = item.sourceType;
        artworkUrl = item.artworkUrl;
        link = item.link;
        description = item.description;
        duration = item.duration;
    }
    
    /** Creates a new AudioItem with the properties of this builder.
     * @return The new AudioItem.
     */
    public AudioItem build() {
    	return new AudioItem(this);
    }
}
