package com.mivorio.dev130378.app163243;

/** The state of a playlist file load or save, or of an expansion. */
public enum TaskState {
	PENDING,
	RUNNING,
	FINISHED,
	FAILED,
	CANCELLED
}
