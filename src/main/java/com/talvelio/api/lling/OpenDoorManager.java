/*
 * Holds the state of the latest open request (listener, config and the devices parsed from its
 * keys) and picks a BLE or Wi-Fi Connector for it. openDoor stores listener and config, parses
 * keys, checks location permission and mode, then calls startOpen. OpenDoorForwarder, handed to
 * every connector as the callback, reads those package-private fields to report results, retry
 * over Wi-Fi through startOpen(2) and count successes in UsageCounter.
 */
package com.talvelio.api.lling;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.talvelio.api.cache.UsageCounter;
import com.talvelio.api.lling.wifi.WifiConnector;
import com.talvelio.api.lling.bluetooth.BleConnector;
import com.talvelio.api.lling.utils.AppUtils;
import com.talvelio.api.lling.utils.DeviceHelper;
import com.talvelio.api.lling.utils.DeviceInfo;
import com.talvelio.api.lling.utils.LogUtils;
import com.ralrelia.device.model.Device;

import java.util.List;

public class OpenDoorManager {

	private static OpenDoorManager instance;
	private Context context=null;
	private DeviceHelper deviceHelper=null;
	private OpenDoorListener callback=null;
	OpenDoorListener listener=null;
	private List<Device>scanResults=null;
	private String actionPrefix=null;
	private boolean bleSupported=false;
	/**
	 * openingFlag is cleared by OpenDoorForwarder when an attempt ends; nothing in this class sets
	 * it.
	 */
	Boolean openingFlag=false;
	UsageCounter usageCounter=null;
	String usageKeyPrefix="KEY_OD_CNT";
	LLingOpenDoorConfig currentConfig=null;
	public static OpenDoorManager getInstance(final Context context) {
		if(instance==null&&context!=null){
			synchronized (OpenDoorManager.class) {
				if(instance==null&&context!=null){
					instance=new OpenDoorManager(context);
				}
			}
		}
		return instance;
	}
	private OpenDoorManager(final Context context) {
		if (context == null) {
			throw new NullPointerException("function initConf for params:Context is null!");
		}
		this.context=context;
		this.callback=new OpenDoorForwarder(this);
		this.actionPrefix=AppUtils.getAppPackage(context);
		deviceHelper=new DeviceHelper(context);
		boolean hasBleFeature=context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
		bleSupported=hasBleFeature;
		bleSupported=isBleUsable();
		usageCounter=UsageCounter.getInstance(context);
	}

	/**
	 * 检测是否支持BLE
	 * 
	 * @return
	 */
	private boolean isBleUsable() {
		boolean hasBleFeature=context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
		return hasBleFeature&&isBleCompatible();
	}
	/**
	 * 检测开门类型是否支持
	 * @param openType
	 * @return
	 */
	private boolean isSupportedType(int openType) {
		switch (openType){
		case 1:
		case 2:	
		case 8:
		case 9:
			return true;
		default:
			return false;
		}
	}

	/**
	 * 按开门类型选择开门连接器
	 */
	private Connector selectConnector(int mode) {
		// Without usable BLE, every mode, including 1, uses the Wi-Fi connector.
		if (!bleSupported) {
			return WifiConnector.getInstance(context);
		}
		switch (mode){
		case 8:
			boolean isJ4303=false;
			// Mode 8 picks BLE only if some device parsed from the keys has type 3 or 5. With
			// none, it falls through to Wi-Fi, as mode 2 always does.
			for (Device d : scanResults) {
				if (d.getType() == 3||d.getType()==5) {
					isJ4303=true;
					break;
				}
			}
			if (isJ4303) {
				return BleConnector.getInstance(context);
			}
			break;
		case 9:
			if (isBlePreferred()) {
				return BleConnector.getInstance(context);
			}
			break;
		case 1:
			return BleConnector.getInstance(context);
		}
		return WifiConnector.getInstance(context);
	}
	/**
	 * 检测当前机器是否支持
	 * 
	 * @return
	 */
	private boolean isBleCompatible() {
		String sysVersion = DeviceInfo.getSystemVersion();
		String brand = DeviceInfo.getSystemBrand();
		if (TextUtils.isEmpty(brand)) {
			return true;
		}
		// BLE is refused only when the trimmed brand equals "samsung" exactly and the system
		// version is 4.1.2, 4.2.1 or 4.2.2. An empty brand or version counts as compatible.
		if (!brand.trim().equals("samsung")) {
			return true;
		}
		if (TextUtils.isEmpty(sysVersion)) {
			return true;
		}
		if ("4.1.2".equals(sysVersion) || "4.2.2".equals(sysVersion) || "4.2.1".equals(sysVersion)) {
			return false;
		}
		return true;
	}

	/**
	 * 按开门类型开门
	 * @param openType
	 */
	final void startOpen(int openType ){
		Connector conn = selectConnector(openType);
		conn.open(scanResults, openType, callback);
	}

	// 根据WIFI与BLE开门成功次数决定是否使用BLE
	private boolean isBlePreferred(){
		int wifiUsedCount=usageCounter.getInt(usageKeyPrefix+2, 0);
		int bleUsedCount=usageCounter.getInt(usageKeyPrefix+1, 0);
		LogUtils.log("wifiUsedCount="+wifiUsedCount+",bleUsedCount="+bleUsedCount);
		// Example: 40 Wi-Fi and 0 BLE successes choose BLE, because both are at most 50. 80 and 20
		// give a lead of 60, which is over 50, so Wi-Fi. 60 and 30 give 30, so BLE.
		if(wifiUsedCount<=50&&bleUsedCount<=50)return true;
		return (wifiUsedCount-bleUsedCount)<=50;
	}
	/**
	 * 开门
	 * @param openDoorConfig 开门参数配置
	 * @param listener 开门事件监听器
	 */
	public void openDoor(LLingOpenDoorConfig openDoorConfig,OpenDoorListener listener){
		String sysVersion = DeviceInfo.getSystemVersion();
		String model=DeviceInfo.getSystemModel();
		String brand=DeviceInfo.getSystemBrand();
		LogUtils.log("sysVersion:"+sysVersion);
		LogUtils.log("sysModel:"+model);
		LogUtils.log("sysBrand:"+brand);
		// Listener and config are stored before the null check, so the forwarder always sees this
		// request's values. A null config is answered only by the broadcast, not through the
		// listener.
		this.listener=listener;
		this.currentConfig=openDoorConfig;
		if (openDoorConfig == null) {
			AppUtils.sendAction(context,actionPrefix+ ".act.LLING_KEYS_NOFOUND_VERIFY_ERROR", null);
			return;
		}
		scanResults = deviceHelper.parseKeys(openDoorConfig.getOpenKeys(), true);
		//Android 6权限检测
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int per = context.getPackageManager().checkPermission("android.permission.ACCESS_COARSE_LOCATION", AppUtils.getAppPackage(context));
			if (PackageManager.PERMISSION_GRANTED != per) {
				// Keys are already parsed by now. The failure goes through the forwarder, which
				// passes code 6 straight to the listener.
				callback.onOpenFaild(6, openDoorConfig.getType(), null, null, null);
				Log.i("BORTURN1", "check permission faild:6");
				return;
			}
		}
		// Modes 10 to 12 pass the config constructor but are scan modes, so here they end in the
		// broadcast.
		if (!isSupportedType(openDoorConfig.getType())) {
			AppUtils.sendAction(context,actionPrefix+ ".act.OPEN_NOFOUND_OPERATOR_ERROR", null);
			return;
		}
		startOpen(openDoorConfig.getType());
		return;
	}
}
