package com.mivorio.dev130378.app163243;

/**
 * How an item's URI is played: a file at a URL (or path), a file bundled as an asset in the
 * playlist's folder, or a live stream. The RadioNNN_track_types arrays name these constants.
 */
public enum SourceType {
	URI,
	ASSET,
	STREAM;

	public final boolean isLiveStream() {
		return this == STREAM;
	}

	/** Only whole files at a URL can be downloaded into the cache. */
	final boolean isDownloadable() {
		return this == URI;
	}

	/** A bundled asset's name means nothing outside the app, so only URLs are shared. */
	final boolean isShareable() {
		return this != ASSET;
	}
}
