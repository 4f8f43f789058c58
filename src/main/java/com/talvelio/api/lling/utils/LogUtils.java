/*
 * Writes debug-level lines to the Android log, under the tag DoorSdk or one the caller gives; both
 * two-argument methods do the same.
 */
package com.talvelio.api.lling.utils;

import android.util.Log;

public final class LogUtils {
	private static final String TAG = "DoorSdk";

	public static void log(String message) {
		Log.d(TAG, message);
	}

	public static void log(String tag, String message) {
		Log.d(tag, message);
	}

	public static void logTag(String tag, String message) {
		Log.d(tag, message);
	}
}
