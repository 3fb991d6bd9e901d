/*
 * Handle for cancelling a task and checking whether it has finished.
 */
package com.mivorio.dev130378.app163243;

public interface TaskHandle {
	/** Cancels the task. */
	public abstract void cancel();

	public abstract boolean isDone();
}
