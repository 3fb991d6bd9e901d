package com.a.a;

/**
 * Stand-in for the outside XML rule parser's exception (written from this app's callers; the
 * library itself can't be had): an IO or XML error met while parsing.
 */
public class d extends RuntimeException {
    public d(String message, Throwable cause) {
        super(message, cause);
    }
}
