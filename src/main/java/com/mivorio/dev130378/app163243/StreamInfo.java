/*
 * Holds a stream's title and station name, both starting empty rather than null.
 */
package com.mivorio.dev130378.app163243;

final class StreamInfo {
	String stationName;
	String title;

	StreamInfo() {
		super();
		this.title = "";
		this.stationName = "";
	}
}
