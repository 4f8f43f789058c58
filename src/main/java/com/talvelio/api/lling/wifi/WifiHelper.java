/*
 * Switches the phone's Wi-Fi and reads its state through the system WifiManager, as one instance
 * bound to the application context. open and close only request the change; getWifiState passes
 * through enabling or disabling before it settles.
 */
package com.talvelio.api.lling.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Switches the phone's Wi-Fi.
 */
public class WifiHelper {
	private static WifiHelper instance;
	private final WifiManager wifiManager;

	private WifiHelper(Context context) {
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	public static synchronized WifiHelper getInstance(Context context) {
		if (instance == null) {
			instance = new WifiHelper(context.getApplicationContext());
		}
		return instance;
	}

	public int getWifiState() {
		return wifiManager.getWifiState();
	}

	public void open() {
		wifiManager.setWifiEnabled(true);
	}

	public void close() {
		wifiManager.setWifiEnabled(false);
	}
}
