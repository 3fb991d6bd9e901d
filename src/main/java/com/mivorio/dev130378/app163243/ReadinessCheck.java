/*
 * Single check that reports through isReady whether its implementer is ready.
 */
package com.mivorio.dev130378.app163243;

public interface ReadinessCheck {

	public abstract boolean isReady();
}
