package com.talvelio.api.lling;

/**
 * Events of one scan: each device in range, a failure, then the count found.
 */
public interface ScanDeviceStateListener {
	void onFoundDevice(String key, String deviceNumber, int rssi, int scanType);

	void onScanFaild(int code, int type, String device, String deviceNumber, String message);

	/**
	 * Not called when a Bluetooth scan is stopped or replaced, or after a Wi-Fi failure.
	 */
	void onScanComplete(int count);
}
