package com.talvelio.api.lling;

import com.talvelio.api.lling.utils.LogUtils;

/**
 * Relays scanner events to the caller's listener stored in ScanDeviceManager.callback.
 */
class ScanCallbackAdapter extends ScanCallback2 {
	final ScanDeviceManager manager;
	ScanCallbackAdapter(ScanDeviceManager m) {
		this.manager=m;
	}
	
	@Override
	public void onFoundDevice(String deviceName,String macAddress,int scannerType,int foundCount) {
		if (manager.callback != null) {
			manager.callback.onFoundDevice(deviceName,macAddress, scannerType,foundCount);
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
		// Code 6 is forwarded without a null check on callback.
		if (code == 6) {
			manager.callback.onScanFaild(code, openType, deviceName, productId, macAddress);
			return;
		}
		if(openType==11){
			if (manager.callback != null) {
				manager.callback.onScanFaild(code, openType, deviceName, productId, macAddress);
			}
			manager.scanning=false;
		}else if(openType==10){
			LogUtils.log("onScanFail**************2");
			// In auto mode 12 a BLE scan failure is not reported, and no Wi-Fi scan is started
			// here.
			if(manager.currentConfig.getType()==12){
				return;
			}
			manager.scanning=false;
			// Assumes callback is non-null for a BLE failure in mode 10.
			manager.callback.onScanFaild(code, openType, deviceName, productId, macAddress);
		}
	}
}
