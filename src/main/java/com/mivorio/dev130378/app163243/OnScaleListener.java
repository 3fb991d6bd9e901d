package com.mivorio.dev130378.app163243;

/**
 * Receives each step of a pinch: the factor since the previous step and the focus point.
 */
interface OnScaleListener {
	boolean onScale(float scaleFactor, float focusX, float focusY);
}
