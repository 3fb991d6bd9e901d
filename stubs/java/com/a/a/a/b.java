package com.a.a.a;

/**
 * Stand-in for the outside XML rule parser's rule interface (written from this app's callers; the
 * library itself can't be had). A rule has a type, the location path it listens at and, for
 * ATTRIBUTE rules, the names of the attributes it wants, each "name" or "[namespace URI]name".
 */
public interface b {
    c getType();

    String getLocationPath();

    String[] getAttributeNames();

    /** An ATTRIBUTE rule's attribute at this index of its names; null when the element lacks it. */
    void a(int index, String value, Object userObject);

    /** A CHARACTER rule's text of the element at its path. */
    void handleParsedCharacters(String text, Object userObject);

    /** A TAG rule's element start (true) or end (false). */
    void handleTag(boolean isStartTag, Object userObject);
}
