package com.talvelio.api.lling.utils.time;

import java.util.Date;

/**
 * The server's time, once the offset to it is known; until then codes use the phone's clock.
 */
public final class ServerClock {
	/**
	 * Volatile so every thread sees it once set; null means not known yet.
	 */
	private static volatile Long offset;

	public static boolean isInitialized() {
		return offset != null;
	}

	public static Date now() {
		return new Date(System.currentTimeMillis() + (offset == null ? 0 : offset));
	}
}
