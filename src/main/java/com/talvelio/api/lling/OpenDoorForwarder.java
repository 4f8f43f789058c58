/*
 * Sits between the connectors and the caller's listener held in OpenDoorManager. Progress and
 * success are passed on, and a success in auto modes 8 or 9 also bumps a usage count. A BLE
 * failure in those modes is retried over Wi-Fi instead of being reported. Every forward checks
 * manager.listener for null first.
 */
package com.talvelio.api.lling;

import com.talvelio.api.lling.utils.LogUtils;

class OpenDoorForwarder implements OpenDoorListener{
	final OpenDoorManager manager;
	OpenDoorForwarder(OpenDoorManager m) {
		this.manager=m;
	}
	@Override
	public void onConnectting(String name, String tip,int openType) {
		if (manager.listener != null) {
			manager.listener.onConnectting(name, tip, openType);
		}
	}
	@Override
	public void onFoundDevice(String deviceName,String macAddress,int openType) {
		if (manager.listener != null) {
			manager.listener.onFoundDevice(deviceName,macAddress, openType);
		}
	}
	@Override
	public void onOpenFaild(int code, int openType,String deviceName,String productId,String macAddress) {
		LogUtils.log("onOpenFaild************1");
		// Code 6 is the permission failure raised by openDoor. It is passed on at once and, unlike
		// the branches below, leaves openingFlag as it is.
		if (code == 6) {
			if (manager.listener != null) {
				manager.listener.onOpenFaild(code, openType, deviceName, productId, macAddress);
			}
			return;
		}
		if(openType==2){
			if (manager.listener != null) {
				manager.listener.onOpenFaild(code, openType,deviceName,productId,macAddress);
			}
			manager.openingFlag=false;
		}else if(openType==1){
			LogUtils.log("onOpenFaild************2");
			if(manager.currentConfig!=null&&(manager.currentConfig.getType()==9||manager.currentConfig.getType()==8)){
				LogUtils.log("BLE失败，使用WIFI开门");
				// The caller never sees this BLE failure. The Wi-Fi attempt reuses the devices
				// already parsed into the manager and reports back through this forwarder.
				// Failures whose openType is neither 1 nor 2 are only logged.
				manager.startOpen(2);
			}else{
				manager.openingFlag = false;
				if (manager.listener != null) {
					manager.listener.onOpenFaild(code, openType, deviceName, productId, macAddress);
				}
			}
		}
	}
	@Override
	public void onOpenSuccess(String deviceName,String macAddress,int openType) {
		if (manager.listener != null) {
			manager.listener.onOpenSuccess(deviceName, macAddress, openType);
		}
		manager.openingFlag=false;
		// Only auto modes count successes, keyed by the type actually used, e.g. KEY_OD_CNT1 or
		// KEY_OD_CNT2, which isBlePreferred reads.
		if(manager.currentConfig!=null&&(manager.currentConfig.getType()==9||manager.currentConfig.getType()==8)){
			String key=manager.usageKeyPrefix+openType;
			manager.usageCounter.putInt(key, manager.usageCounter.getInt(key, 0)+1);
			LogUtils.log("cache="+manager.usageKeyPrefix+openType+",value="+manager.usageCounter.getInt(key, 0));
		}
	}
}
