/*
 * Keeps named int counters in a private preferences file so they last across restarts, through one
 * shared instance. putInt stores with apply, so the new value is read back at once while the disk
 * write finishes in the background.
 */
package com.talvelio.api.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counters kept across restarts.
 */
public class UsageCounter {
	private static UsageCounter instance;
	private final SharedPreferences preferences;

	private UsageCounter(Context context) {
		preferences = context.getSharedPreferences("lling_usage", Context.MODE_PRIVATE);
	}

	public static synchronized UsageCounter getInstance(Context context) {
		if (instance == null) {
			// The application context lets the singleton outlive whatever component asked first.
			instance = new UsageCounter(context.getApplicationContext());
		}
		return instance;
	}

	public int getInt(String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}

	public void putInt(String key, int value) {
		preferences.edit().putInt(key, value).apply();
	}
}
