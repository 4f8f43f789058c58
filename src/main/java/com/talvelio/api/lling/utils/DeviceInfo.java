/*
 * Returns the phone's Android release string, model and brand as Build holds them.
 */
package com.talvelio.api.lling.utils;

import android.os.Build;

public final class DeviceInfo {
	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getSystemModel() {
		return Build.MODEL;
	}

	public static String getSystemBrand() {
		return Build.BRAND;
	}
}
