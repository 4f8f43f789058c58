package com.talvelio.api.lling;

/**
 * The listener callers hand to doOpenDoor: the opening's events, and its start.
 */
public interface LLingOpenDoorStateListener extends OpenDoorListener {
	/**
	 * Called on the task's thread before opening starts, ahead of every other event.
	 */
	void onRunning();
}
