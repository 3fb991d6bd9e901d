/*
 * Holds two package-wide static int counters, both set to 0 when the class loads.
 */
package com.mivorio.dev130378.app163243;

public final class Counters {
	static int primaryCount;
	static int secondaryCount;

	static {
		Counters.primaryCount = 0;
		Counters.secondaryCount = 0;
	}
}
