/*
 * Runs device scans. scanDevices stores the caller's listener and config, parses the keys into
 * devices and checks location permission and mode. scanWith then picks a BLE or Wi-Fi
 * DeviceScanner and returns its result map. ScanCallbackAdapter, handed to every scanner, reads
 * callback, currentConfig and scanning to report results and to retry a failed BLE scan over
 * Wi-Fi. getInstance keeps one shared instance, though the public constructor can build others.
 */
package com.talvelio.api.lling;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.talvelio.api.cache.UsageCounter;
import com.talvelio.api.lling.wifi.WifiScanner;
import com.talvelio.api.lling.bluetooth.BLE.ScanDeviceForBluetoothHelper;
import com.talvelio.api.lling.utils.AppUtils;
import com.talvelio.api.lling.utils.DeviceHelper;
import com.talvelio.api.lling.utils.DeviceInfo;
import com.talvelio.api.lling.utils.LogUtils;
import com.ralrelia.device.model.Device;

import java.util.List;
import java.util.Map;

public class ScanDeviceManager {
	private static ScanDeviceManager instance;
	private Context context=null;
	private ScanDeviceStateListener listener=null;
	/**
	 * listener is the internal adapter given to scanners, and callback is the caller's listener
	 * that the adapter forwards to.
	 */
	ScanDeviceStateListener callback=null;
	LLingOpenDoorConfig currentConfig=null;
	private String actionPrefix=null;
	private boolean bleSupported=false;
	Boolean scanning=false;
	private UsageCounter usageCounter=null;
	private DeviceHelper deviceHelper=null;
	private String usageKeyPrefix="KEY_OD_CNT";
	private List<Device>scanners=null;
	
	
	public static ScanDeviceManager getInstance(final Context context){
		if(instance==null&&context!=null){
			synchronized (ScanDeviceManager.class) {
				if(instance==null&&context!=null){
					instance=new ScanDeviceManager(context);
				}
			}
		}
		return instance;
	}
	
	public ScanDeviceManager(final Context context){
		if (context == null) {
			throw new NullPointerException("function initConf for params:Context is null!");
		}
		this.context=context;
		this.listener=new ScanCallbackAdapter(this);
		this.actionPrefix=AppUtils.getAppPackage(context);
		deviceHelper=new DeviceHelper(context);
		boolean hasBleFeature=context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
		bleSupported=hasBleFeature;
		bleSupported=isBleUsable();
		usageCounter=UsageCounter.getInstance(context);
	}

	/**
	 * Shared by scanDevices and by the adapter's Wi-Fi fallback, which passes duration 0. Both
	 * scan the devices parsed by the latest scanDevices call.
	 */
	Map<String, String> scanWith(int openType,int duration) {
		DeviceScanner ds=selectScanner(openType);
		return ds.scanDevice(scanners, openType, listener, duration);

	}
	
	private boolean isBleUsable() {
		boolean hasBleFeature=context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
		return hasBleFeature&&isBleCompatible();
	}
	
	private boolean isSupportedType(int openType) {
		switch (openType){
		case 10:
		case 11:	
		case 12:
			return true;
		default:
			return false;
		}
	}
	
	private DeviceScanner selectScanner(int mode) {
		// Without usable BLE, every mode, 10 included, scans over Wi-Fi. Mode 11 and any other
		// value also end at Wi-Fi.
		if (!bleSupported) {
			return WifiScanner.getInstance(context);
		}else {
			switch (mode){
			case 10:
				return ScanDeviceForBluetoothHelper.getSingle(context);
			case 12:
				// The same 50-count rule as opening, but reading the KEY_OD_CNT10 and KEY_OD_CNT11
				// counts.
				if(isBlePreferred()){
					return ScanDeviceForBluetoothHelper.getSingle(context);
				}else{
					return WifiScanner.getInstance(context);
				}
			}
			return WifiScanner.getInstance(context);
		}
	}
	private boolean isBleCompatible() {
		String sysVersion = DeviceInfo.getSystemVersion();
		String brand = DeviceInfo.getSystemBrand();
		if (TextUtils.isEmpty(brand)) {
			return true;
		}
		// The same rule as opening: only brand "samsung" on 4.1.2, 4.2.1 or 4.2.2 is refused.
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
	// 根据WIFI与BLE扫描成功次数决定是否使用BLE
	private boolean isBlePreferred(){
		int wifiUsedCount=usageCounter.getInt(usageKeyPrefix+11, 0);
		int bleUsedCount=usageCounter.getInt(usageKeyPrefix+10, 0);
		LogUtils.log("wifiUsedCount="+wifiUsedCount+",bleUsedCount="+bleUsedCount);
		// Example: 30 Wi-Fi and 45 BLE counts choose BLE, because both are at most 50. 120 and 60
		// give a lead of 60, so Wi-Fi. These keys differ from the open counts, so successful opens
		// do not shift this choice.
		if(wifiUsedCount<=50&&bleUsedCount<=50)return true;
		return (wifiUsedCount-bleUsedCount)<=50;
	}
	/**
	 * 扫描设备
	 * @param openDoorConfig 扫描参数配置
	 * @param listener 扫描事件监听器
	 */
	public Map<String, String> scanDevices(LLingOpenDoorConfig openDoorConfig,ScanDeviceStateListener listener,int duration){
		String sysVersion = DeviceInfo.getSystemVersion();
		String model=DeviceInfo.getSystemModel();
		String brand=DeviceInfo.getSystemBrand();
		LogUtils.log("sysVersion:"+sysVersion);
		LogUtils.log("sysModel:"+model);
		LogUtils.log("sysBrand:"+brand);
		// Stored before the null check, so the adapter reports on this scan. A null config only
		// triggers the broadcast and returns null.
		this.callback=listener;
		this.currentConfig=openDoorConfig;
		if (openDoorConfig == null) {
			AppUtils.sendAction(context,actionPrefix+ ".act.LLING_KEYS_NOFOUND_VERIFY_ERROR", null);
			return null;
		}
		scanners=deviceHelper.parseKeys(openDoorConfig.getOpenKeys(), true);
		//Android 6权限检测
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int per = context.getPackageManager().checkPermission("android.permission.ACCESS_COARSE_LOCATION", AppUtils.getAppPackage(context));
			if (PackageManager.PERMISSION_GRANTED != per) {
				// The parameter named listener shadows the field, so this.listener is the adapter,
				// which forwards code 6 to the caller's callback at once.
				this.listener.onScanFaild(6, openDoorConfig.getType(), null, null, null);
				LogUtils.log("DoorScan", "check permission faild:6");
				return null;
			}
		}
		// Only modes 10, 11 and 12 scan. Open modes 1, 2, 8 and 9 end in the broadcast and a null
		// result.
		if (!isSupportedType(openDoorConfig.getType())) {
			AppUtils.sendAction(context,actionPrefix+ ".act.OPEN_NOFOUND_OPERATOR_ERROR", null);
			return null;
		}
		return scanWith(openDoorConfig.getType(),duration);
	}
}
