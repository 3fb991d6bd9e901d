/*
 * Cancellable task; cancel takes a flag and returns a boolean result.
 */
package com.mivorio.dev130378.app163243;

public interface TrackInfoTask {
    public abstract boolean cancel(boolean cancelFlag);

}
