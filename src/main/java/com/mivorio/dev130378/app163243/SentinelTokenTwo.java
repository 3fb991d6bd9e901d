/*
 * Marker type with no state. Only code in this package can create one, through the byte-taking
 * constructor.
 */
package com.mivorio.dev130378.app163243;

public final class SentinelTokenTwo {
    private SentinelTokenTwo() {
    }

    SentinelTokenTwo(byte unused) {
        this();
    }
}
