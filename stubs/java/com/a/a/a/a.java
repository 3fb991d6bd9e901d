package com.a.a.a;

/**
 * Stand-in for the outside XML rule parser's base rule (written from this app's callers; the
 * library itself can't be had): it holds the type, path and attribute names, and its handlers do
 * nothing until a subclass overrides the one its type needs.
 */
public abstract class a implements b {
    private final c type;
    private final String locationPath;
    private final String[] attributeNames;

    public a(c type, String locationPath, String... attributeNames) {
        this.type = type;
        this.locationPath = locationPath;
        this.attributeNames = attributeNames;
    }

    public c getType() {
        return type;
    }

    public String getLocationPath() {
        return locationPath;
    }

    public String[] getAttributeNames() {
        return attributeNames;
    }

    public void a(int index, String value, Object userObject) {
    }

    public void handleParsedCharacters(String text, Object userObject) {
    }

    public void handleTag(boolean isStartTag, Object userObject) {
    }
}
