/*
 * Public SDK entry point, kept as one process-wide instance built from the first non-null Context.
 * It wraps the shared OpenDoorManager, a QRHandler and a BLEAdmin. Opening runs on a new thread
 * per call through OpenDoorTask, scanning goes to the ScanDeviceManager singleton, and QR strings
 * come from QRHandler or QRUtils. checkStatus and openBluetoothWifiPosition check and switch on
 * Wi-Fi, Bluetooth and location. scanDevices and stopScan coordinate through BLEAdmin's static
 * isScanning and isPaused flags.
 */
package com.talvelio.api.lling;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

import com.talvelio.api.lling.wifi.WifiHelper;
import com.talvelio.api.lling.bluetooth.BLE.BLEAdmin;
import com.talvelio.api.lling.utils.AppUtils;
import com.talvelio.api.lling.utils.LogUtils;
import com.ralrelia.qr.handler.QRUtils;
import com.ralrelia.qr.handler.QRHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Description: 智能SDK开门APP API。
 */
public class LLingOpenDoorHandler {
	private static LLingOpenDoorHandler instance;
	private QRHandler qrHandler=null;
	OpenDoorManager openDoorManager=null;
	private Context context=null;
	private Map<String, String>scanResults;
	private LLingOpenDoorHandler(Context context) {
		this.qrHandler=new QRHandler(context);
		this.openDoorManager=OpenDoorManager.getInstance(context);
		this.context = context;
		this.bleAdmin = new BLEAdmin(context);
	}

 

	private BLEAdmin bleAdmin;

	private void startOpenDoorThread(final LLingOpenDoorConfig openDoorConfig,final LLingOpenDoorStateListener statusListener){
		// Each call starts its own thread named THREAD_OD, so doOpenDoor returns at once and
		// repeated calls each get a separate thread.
		new Thread(new OpenDoorTask(this,openDoorConfig, statusListener),"THREAD_OD").start();
	}
    /**
     * 获取LLingOpenDoorHandler实例
     * @param context 上下文
     * @return LLingOpenDoorHandler
     */
	public static LLingOpenDoorHandler getSingle(Context context) {
		// Returns null while no instance exists and context is null. Once the instance is built,
		// later contexts are ignored. The check is repeated inside the lock so two threads cannot
		// both construct it.
		if(instance==null&&context!=null){
			synchronized (LLingOpenDoorHandler.class) {
				if(instance==null&&context!=null){
					instance=new LLingOpenDoorHandler(context);
				}
			}
		}
		return instance;
	}

  

    /**
     * 检测是否满足开门条件
     * @return 检测结果，true表示可以开门，false 不可以
     */
	public boolean checkStatus(){
		//检测WIFI、蓝牙、位置信息
		WifiHelper wh=WifiHelper.getInstance(context);
		int status=wh.getWifiState();
		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		boolean isGpsProviderEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// False if any of Wi-Fi, Bluetooth or GPS location is off.
		boolean isReady=true;
		boolean isBlueToothOk = bleAdmin.isEnable();
		// Each failed check sets isReady to false and logs without returning, so the log names
		// every missing service, not just the first.
		if(status!=android.net.wifi.WifiManager.WIFI_STATE_ENABLED){
			isReady=false;
			Log.e("DoorSdk", "[com.talvelio.api.lling checkStatus]:Wifi未打开!!!");
		}
		if(!isBlueToothOk){
			isReady=false;
			Log.e("DoorSdk", "[com.talvelio.api.lling checkStatus]:蓝牙未打开!!!");
		}
		if (!isGpsProviderEnable) {
			isReady=false;
			Log.e("DoorSdk", "[com.talvelio.api.lling checkStatus]:位置信息未打开!!!");
		}
		return isReady;
	}

    /**
     * 关闭蓝牙、WIFI
     * @param context
     */
    public void closeBluetoothWifi(Context context) {
        bleAdmin.closeBT();
        WifiHelper wh = WifiHelper.getInstance(context);
        wh.close();
    }
    
    public String createDoorControlQR(
			String openDoorKey,
			List<String> devIds,
			int count,
			int start,
			int period,
			String remark) {
    	// Only V3 keys take the door-control QR path. If one id passes isV3Key and another does
    	// not, only the first goes into the QR.
    	if (devIds != null && devIds.size() > 0) {
    		List<String> tmp = new ArrayList<String>();
        	for (String devId : devIds) {
        		if (AppUtils.isV3Key(devId)) {
        			tmp.add(devId);
        			LogUtils.log("V3 key:"+devId);
        		}
        	}
        	if (tmp.size() > 0) {
        		return QRUtils.createDoorControlQR(
            			context,
            			openDoorKey, 
            			tmp, 
            			count, 
            			start, 
            			period, 
            			remark);
        	}
    	}

    	// Reached when no id is a V3 key, including an empty list. Every id goes into a type 2
    	// config through the unchecked constructor, which accepts an empty key list where the
    	// checked one would throw, and a type 3 user QR is built. Null devIds gives null.
    	if (devIds != null) {
    		LLingOpenDoorConfig config=new LLingOpenDoorConfig(2, devIds.toArray(new String[devIds.size()]));
    		return createUserQR(config,3);
    	}
        
        return null;
    }
    /**
     * 创建授权二维码
     * @param config 授权二维码配置
     * @param qrType 二维码类型
     * @return 授权二维码
     */
	public String createUserQR(LLingOpenDoorConfig config, int qrType) {
		return qrHandler.createUserQR(config, qrType);
	}

	/**
	 * 执行开门
	 * @param openDoorConfig 开门参数配置
	 * @param statusListener 开门事件监听器
	 */
    public void doOpenDoor(LLingOpenDoorConfig openDoorConfig,
			LLingOpenDoorStateListener statusListener) {
    	startOpenDoorThread(openDoorConfig, statusListener);
	}

    /**
     * 打开蓝牙、WIFI、打开GPS位置信息
     * @param context 上下文
     */
    public void openBluetoothWifiPosition(Context context) {
        bleAdmin.openBT();
        WifiHelper wh = WifiHelper.getInstance(context);
        wh.open();
        
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsProviderEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Location is not switched on directly. When the GPS provider is off, the user is sent to
        // the location settings screen instead.
        if (!isGpsProviderEnable) {
        	Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS); 
        	// A new task, so that an application or service context can start it too.
        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	context.startActivity(intent);
        }
        
    }

	public void scanDevices(int duration,LLingOpenDoorConfig openDoorConfig,ScanDeviceStateListener statusListener){
		// Guarded by the static BLEAdmin.isScanning flag, so a request made while a scan runs is
		// only logged and scanResults keeps the earlier map.
		if(!BLEAdmin.isScanning.get()){
			scanResults=ScanDeviceManager.getInstance(context).scanDevices(openDoorConfig, statusListener, duration);
		}else{
			Log.e("DoorSdk", "[com.talvelio.api.lling scanDevices]:扫描已开始!!!");
		}
	}

	public void stopScan() {
		if(BLEAdmin.isScanning.get()){
			// isPaused is set before the stop call, and the stop goes through the instance from
			// BLEAdmin.getINSTANCE rather than the bleAdmin field.
			BLEAdmin.isPaused.set(true);
			BLEAdmin mBLE= BLEAdmin.getINSTANCE(context);
			mBLE.stopLEScan();
		}else{
			Log.e("DoorSdk", "[com.talvelio.api.lling stopScan]:扫描未开始!!!");
		}

	}
}
