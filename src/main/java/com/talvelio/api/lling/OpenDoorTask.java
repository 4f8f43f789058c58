/*
 * Runs one doOpenDoor call. It tells the listener the opening has started, then calls the
 * handler's openDoorManager.openDoor with the same config and listener on the thread running this
 * task.
 */
package com.talvelio.api.lling;

/**
 * One doOpenDoor call, run on its own thread.
 */
final class OpenDoorTask implements Runnable {
	private final LLingOpenDoorHandler handler;
	private final LLingOpenDoorConfig config;
	private final LLingOpenDoorStateListener listener;

	OpenDoorTask(LLingOpenDoorHandler handler, LLingOpenDoorConfig config, LLingOpenDoorStateListener listener) {
		this.handler = handler;
		this.config = config;
		this.listener = listener;
	}

	@Override
	public void run() {
		// A null listener is allowed and is still passed on to openDoor.
		if (listener != null) {
			listener.onRunning();
		}
		handler.openDoorManager.openDoor(config, listener);
	}
}
