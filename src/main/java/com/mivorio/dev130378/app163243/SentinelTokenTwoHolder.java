/*
 * Holds the single shared SentinelTokenTwo, created when this class is first initialized.
 */
package com.mivorio.dev130378.app163243;

final class SentinelTokenTwoHolder {
    public static final SentinelTokenTwo token = new SentinelTokenTwo((byte) 0);
}
