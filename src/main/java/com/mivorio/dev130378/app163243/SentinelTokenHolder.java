/*
 * Holds the single shared SentinelToken, created when this class is first initialized.
 */
package com.mivorio.dev130378.app163243;

final class SentinelTokenHolder {
    public static final SentinelToken token = new SentinelToken((byte) 0);
}
