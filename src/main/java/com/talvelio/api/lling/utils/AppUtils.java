/*
 * Small app helpers: the package name, an SDK event sent as a broadcast with optional extras, and
 * a test for V3 open keys by their "3:" prefix.
 */
package com.talvelio.api.lling.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class AppUtils {
	public static String getAppPackage(Context context) {
		return context.getPackageName();
	}

	/** Broadcasts an SDK event, such as an error, to the app. */
	public static void sendAction(Context context, String action, Bundle extras) {
		Intent intent = new Intent(action);
		if (extras != null) {
			intent.putExtras(extras);
		}
		context.sendBroadcast(intent);
	}

	public static boolean isV3Key(String key) {
		// A null key is not V3. "3:5:..." is V3, while "5:..." and "33:..." are not.
		return key != null && key.startsWith(DeviceHelper.VERSION_V3 + DeviceHelper.SEPARATOR);
	}
}
