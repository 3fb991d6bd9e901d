/*
 * Empty interface that adds nothing to BaseCallback.
 */
package com.mivorio.dev130378.app163243;

public interface PlayerCallback extends BaseCallback {
}
