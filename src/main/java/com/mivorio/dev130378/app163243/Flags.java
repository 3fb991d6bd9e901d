/*
 * Holds two mutable static ints starting at 0; isEnabled always returns false.
 */
package com.mivorio.dev130378.app163243;

public final class Flags {

    public static int flagA = 0;
    public static int flagB = 0;

    public static boolean isEnabled() {
        return false;
    }

}
