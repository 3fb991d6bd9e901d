package com.mivorio.dev130378.app163243;

public final class Easing {
	/** Cubic ease-out starting at 0: t is the elapsed time, c the total change and d the duration. */
	public static float interpolate(float t, float c, float d) {
		// x runs from -1 at t = 0 to 0 at t = d; at t = d/2 the result is c * 0.875.
		float x = (t / d) - 1.0f;
		return c * (x * (x * x) + 1.0f) + 0.0f;
	}
}
