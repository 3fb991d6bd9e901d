/*
 * Receives a stream's current title and station name.
 */
package com.mivorio.dev130378.app163243;

public interface MetadataListener {
	/**
	 * Either string may be empty when the data was not found.
	 */
	void onMetadata(String title, String stationName);
}
