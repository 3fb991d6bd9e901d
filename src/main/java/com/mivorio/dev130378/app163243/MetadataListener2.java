package com.mivorio.dev130378.app163243;

/** Receives a live stream's server statistics; StreamMetadata.empty() when none could be read. */
public interface MetadataListener2 {
    void onMetadataLoaded(StreamMetadata metadata);
}
