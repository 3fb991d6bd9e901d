/*
 * Marker type with no state. Its no-argument constructor is private, so only code in this package
 * can create one, through the byte-taking constructor.
 */
package com.mivorio.dev130378.app163243;

public final class SentinelToken {
    private SentinelToken() {
    }

    SentinelToken(byte unused) {
        this();
    }
}
