/*
 * Records which kind of source the controller was given; NONE at start and after recreate.
 */
package com.mivorio.dev130378.app163243;

public enum DataSourceType {
	NONE,
	FILE_DESCRIPTOR,
	PATH_OR_URL,
	CONTENT_URI
}
