/*
 * Marker type that adds nothing to TrackInfoTask's cancel contract.
 */
package com.mivorio.dev130378.app163243;

public interface MetadataCallback extends TrackInfoTask {
}
