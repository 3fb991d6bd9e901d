package com.mivorio.dev130378.app163243;

public final class CacheItemBuilder {
	/**
     * The current progress of the item.
     */
    int progress = 0;
    
    /**
     * The current state of this item.
     */
    CacheItemState state;
    
    /**
     * Whether the item is available.
     */
    boolean available;
    
    /**
     * The file path of the item.
     */
    String filePath;

    /**
     * state is left null; progress starts at 0, unavailable, with an empty path.
     */
    public CacheItemBuilder() {
    	progress = 0;
    	available = false;
    	filePath = "";
    }

    /**
     * Copies all four fields of item, which must not be null.
     */
    public CacheItemBuilder(CacheItem item) {
    	progress = item.progress;
    	state = item.state;
    	available = item.available;
    	filePath = item.filePath;
    }
    
    /** Creates a new CacheItem with the properties of this builder.
     * @return The new CacheItem.
     */
    public CacheItem build() {
    	return new CacheItem(this);
    }
}
