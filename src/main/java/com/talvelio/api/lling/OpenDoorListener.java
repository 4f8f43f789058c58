package com.talvelio.api.lling;

/**
 * Events of one door opening. openType is 1 for BLE and 2 for Wi-Fi; the failure codes are 2
 * refused, 3 error, 4 connection failed, 5 not found, 6 no location permission.
 */
public interface OpenDoorListener {
	void onConnectting(String key, String deviceNumber, int openType);

	void onFoundDevice(String key, String deviceNumber, int openType);

	/**
	 * Key and device number are null when no device was tried, as with an empty list.
	 */
	void onOpenFaild(int code, int openType, String key, String deviceNumber, String message);

	void onOpenSuccess(String key, String deviceNumber, int openType);
}
