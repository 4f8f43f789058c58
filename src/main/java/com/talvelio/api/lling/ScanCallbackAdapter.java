/*
 * Forwards scan events from a DeviceScanner to the caller's listener in
 * ScanDeviceManager.callback, checking it for null each time. Failures mirror the open path, with
 * 10 as the BLE scan and 11 as the Wi-Fi scan. Permission code 6 is passed on at once, a Wi-Fi
 * failure is passed on and clears scanning, and a BLE failure in mode 12 is retried over Wi-Fi.
 */
package com.talvelio.api.lling;

import com.talvelio.api.lling.utils.LogUtils;

class ScanCallbackAdapter extends ScanCallback2 {
	final ScanDeviceManager manager;
	ScanCallbackAdapter(ScanDeviceManager m) {
		this.manager=m;
	}
	
	@Override
	public void onFoundDevice(String deviceName,String macAddress,int rssi,int scanType) {
		if (manager.callback != null) {
			manager.callback.onFoundDevice(deviceName,macAddress, rssi,scanType);
		}
	}
	@Override
	public void onScanComplete(int count) {
		if (manager.callback != null) {
			manager.callback.onScanComplete(count);
		}
	}
	
	@Override
	public void onScanFaild(int code, int openType,String deviceName,String productId,String macAddress) {
		LogUtils.log("onScanFaild*****************1");
		if (code == 6) {
			if (manager.callback != null) {
				manager.callback.onScanFaild(code, openType, deviceName, productId, macAddress);
			}
			return;
		}
		// Failures whose openType is neither 10 nor 11 are only logged and leave scanning
		// unchanged.
		if(openType==11){
			if (manager.callback != null) {
				manager.callback.onScanFaild(code, openType, deviceName, productId, macAddress);
			}
			manager.scanning=false;
		}else if(openType==10){
			LogUtils.log("onScanFail**************2");
			// In auto mode 12 a BLE scan failure is not reported: the scan goes on over Wi-Fi,
			// which takes no duration.
			if(manager.currentConfig!=null&&manager.currentConfig.getType()==12){
				manager.scanWith(11, 0);
				return;
			}
			manager.scanning=false;
			if (manager.callback != null) {
				manager.callback.onScanFaild(code, openType, deviceName, productId, macAddress);
			}
		}
	}
}
