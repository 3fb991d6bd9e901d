/*
 * Marker interface with no methods; PlayerController keeps one as its state listener.
 */
package com.mivorio.dev130378.app163243;

public interface StateListener {
}
