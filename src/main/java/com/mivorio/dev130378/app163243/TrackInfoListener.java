package com.mivorio.dev130378.app163243;

/** Receives the tags a track-info task read; TrackInfo.empty() when none could be read. */
public interface TrackInfoListener {
    void onTrackInfoLoaded(TrackInfo trackInfo);
}
