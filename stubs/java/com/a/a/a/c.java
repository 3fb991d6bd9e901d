package com.a.a.a;

/**
 * Stand-in for the outside XML rule parser's rule types (written from this app's callers; the
 * library itself can't be had): a TAG rule hears an element start and end, an ATTRIBUTE rule its
 * named attributes, a CHARACTER rule its text.
 */
public enum c {
    TAG,
    CHARACTER,
    ATTRIBUTE
}
