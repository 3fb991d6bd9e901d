/*
 * Data holder for one parsed metadata entry. The text fields start as empty strings and items
 * starts as an empty list, so a fresh instance needs no null checks.
 */
package com.mivorio.dev130378.app163243;

import java.util.ArrayList;
import java.util.List;

final class MetadataItem {
    final MetadataParser outer;
    String name;
    String description;
    String link;
    String imageUrl;
    List items;

    private MetadataItem(MetadataParser outer) {
        this.outer = outer;
        this.name = "";
        this.description = "";
        this.link = "";
        this.imageUrl = "";
        this.items = new ArrayList();
    }

    MetadataItem(MetadataParser outer, byte unused) {
        this(outer);
    }
}
