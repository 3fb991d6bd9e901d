/*
 * Empty marker interface with no methods to implement.
 */
package com.mivorio.dev130378.app163243;

public interface ListenerMarker {
}
