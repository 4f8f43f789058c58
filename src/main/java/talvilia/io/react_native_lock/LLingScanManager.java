/*
 * Opens and scans doors through the LLingOpenDoorHandler library and reports back through
 * LockScanManagerCallback. openDoor decrypts keys with PasswordUtils and passes them to the
 * library. Its listener reports success as code 0 and a failure with the library's own code.
 * scanDevices runs a two-second scan, and onFoundDevice keeps one reading per device serial.
 * onScanComplete then sorts the readings by signal, matches them to the caller's locks by serial
 * and a per-lock signal floor, and calls onScanEnd.
 */
package talvilia.io.react_native_lock;

import android.content.Context;
import android.util.Log;

import com.talvelio.api.lling.LLingOpenDoorConfig;
import com.talvelio.api.lling.LLingOpenDoorHandler;
import com.talvelio.api.lling.LLingOpenDoorStateListener;
import com.talvelio.api.lling.ScanDeviceStateListener;
import com.ralrelia.qr.handler.QRUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import talvilia.io.react_native_lock.model.LockReading;
import talvilia.io.react_native_lock.model.LocksModel;
import talvilia.io.react_native_lock.util.PasswordUtils;

public class LLingScanManager {
    private static final String TAG = "LingLingScanManager";
    /**
     * Codes that the library passes to onOpenFaild; they reach onDeviceOpen unchanged and are only
     * logged here.
     */
    public static final int RS_OD_ERROR = 3;//开门失败属于异常
    public static final int RS_OD_FAILD = 2;//开门操作失败
    public static final int RS_OD_SUCCESS = 1;//开门成功
    public static final int RS_CONN_ERROR = 4;//连接失败
    public static final int RS_CONN_NOFOUND = 5;//未找到蓝牙设备

    private LockScanManagerCallback callback;

    private static LLingScanManager instance;

    /**
     * Lazily creates one shared instance, so the callback, lock list and readings are shared by
     * every caller.
     */
    public static LLingScanManager getInstance() {
        if (instance == null) {
            synchronized (LLingScanManager.class) {
                if (instance == null) {
                    instance = new LLingScanManager();
                }
            }
        }
        return instance;
    }

    public void setCallback(LockScanManagerCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns a new array of the same length with each entry decrypted in order; the input array
     * itself is not written to.
     */
    private String[] decodeKeys(String[] keys) {
        String[] newKeys = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            newKeys[i] = PasswordUtils.decryptPassword(keys[i]);
        }
        return newKeys;
    }

    /**
     * Delegates to QRUtils.createDoorControlQR, adding the fixed values 200 and 0 and a constant
     * string to the caller's arguments.
     */
    public String getQrCode(Context context, String fun, List<String> key, int iss) {
        return QRUtils.createDoorControlQR(context, fun, key, iss, 200, 0, "123456AA");
    }

    public void openDoor(Context context, String[] keys) {
        keys = decodeKeys(keys);
        LLingOpenDoorConfig openDoorConfig = new LLingOpenDoorConfig(1, keys);
        // The result arrives later through listener rather than as a return value.
        LLingOpenDoorHandler.getSingle(context).doOpenDoor(openDoorConfig, listener);
    }

    private int readingsCount;
    private int devicesCount;
    private static final int SCAN_TIME = 2000;

    /**
     * Keeps a reference to the caller's lock list, whose entries getSortedLocks later changes, and
     * clears the readings from the last scan before starting.
     */
    public void scanDevices(Context context, String[] keys, List<LocksModel> userLocks) {
        this.userLocks = userLocks;
        readings.clear();
        LLingOpenDoorConfig openDoorConfig = new LLingOpenDoorConfig(10, decodeKeys(keys));
        LLingOpenDoorHandler.getSingle(context).scanDevices(SCAN_TIME, openDoorConfig, mScanDeviceStateListener);
    }


    public void stopScanDevices(Context context) {
        LLingOpenDoorHandler.getSingle(context).stopScan();
    }

    private String[] keys = new String[]{"YOUR_LLING_DEVICE_KEY"};

    private List<LocksModel> userLocks;

    private List<LockReading> readings = new ArrayList<>();

    private LLingOpenDoorStateListener listener = new LLingOpenDoorStateListener() {
        @Override
        public void onConnectting(String message, String devicesnum, int state) {
            Log.e(TAG, "onConnectting：" + System.currentTimeMillis() + " deviceKey:" + message + " sn:" + devicesnum + " openType" + state);
        }

        @Override
        public void onFoundDevice(String message, String devicesnum, int state) {
            Log.e(TAG, "onFoundDevice：" + System.currentTimeMillis() + " deviceKey:" + message + " sn:" + devicesnum + " openType" + state);
        }

        @Override
        public void onOpenSuccess(String message, String devicesnum, int state) {
            Log.e(TAG, "开门结束：" + System.currentTimeMillis() + " deviceKey:" + message + " sn:" + devicesnum + " openType" + state);
            if (callback != null) {
                // Success is reported as code 0 together with the device serial.
                callback.onDeviceOpen(0, devicesnum);
            }
        }

        @Override
        public void onOpenFaild(int code, int state, String message, String devicesnum, String reason) {
            Log.e(TAG, "开门失败：" + System.currentTimeMillis() + " deviceKey:" + message + " sn:" + devicesnum + " openType" + state);

            if (callback != null) {
                // The library's failure code is forwarded before the switch, which only logs it.
                callback.onDeviceOpen(code, devicesnum);
            }

            switch (code) {
                case RS_OD_ERROR:
                    Log.e(TAG, "开门异常!");
                    break;
                case RS_OD_FAILD:
                    Log.e(TAG, "开门失败!");
                    break;
                case RS_CONN_ERROR:
                    Log.e(TAG, "设备连接失败!");
                    break;
                case RS_CONN_NOFOUND:
                    Log.e(TAG, "设备未找到!");
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRunning() {
            Log.e(TAG, "onRunning");
        }
    };

    private ScanDeviceStateListener mScanDeviceStateListener = new ScanDeviceStateListener() {
        @Override
        public void onFoundDevice(String key, String deviceNumber, int rssi, int scanType) {
            LockReading readingsModel = new LockReading();
            readingsModel.deviceId = deviceNumber;
            readingsModel.deviceName = deviceNumber;
            readingsModel.rssi = rssi;
            // Only the first reading per serial is kept, so its rssi is the first one reported,
            // not the strongest.
            boolean isNew = true;
            for (LockReading model : readings) {
                if (deviceNumber.equals(model.deviceId)) {
                    isNew = false;
                    break;
                }
            }
            if (isNew) {
                readings.add(readingsModel);
            }
            Log.e(TAG, "发现设备:  密钥:" + key + " 设备串码:" + deviceNumber + " 信号强度:" + rssi + " 扫描类型:" + scanType);
        }

        @Override
        public void onScanFaild(int code, int scanType, String device, String devicesnum, String message) {
            Log.e(TAG, "扫描失败:  错误码:" + code + " 扫描类型:" + scanType + " 密钥:" + device + " 设备串码:" + devicesnum + " 失败原因:" + message);
        }

        @Override
        public void onScanComplete(int num) {
            Log.e(TAG, "扫描完成: " + num);
            // Nothing is sorted or matched when no callback is set.
            if (callback != null) {
                // Sorting works on the readings field itself and reorders it in place.
                List<LockReading> thisReadings = getSortedReadings(readings);
                List<LocksModel> thisLocks = getSortedLocks(thisReadings);
                readingsCount = thisReadings == null ? 0 : thisReadings.size();
                callback.onScanEnd(thisLocks);
            }
        }

    };


    /**
     * Keeps readings whose serial equals a lock's serial and whose rssi is at least
     * android_click_rssi minus 100. Example: android_click_rssi 30 gives a floor of -70, so a
     * reading of -65 passes and -75 fails. devicesMap lets each serial match once, and matched
     * models are changed in place with the reading and lock.sn.
     */
    private ArrayList<LocksModel> getSortedLocks(List<LockReading> readings) {
        List<LocksModel> thisDevices = this.userLocks;
        ArrayList<LocksModel> locksModels = new ArrayList<>();
        HashMap<String, String> devicesMap = new HashMap<>();
        LocksModel locksModel;
        for (LockReading reading : readings) {
            String sn = reading.deviceId;
            for (int i = 0; i < thisDevices.size(); i++) {
                locksModel = thisDevices.get(i);
                if (sn.equals(locksModel.lock.serial) &&
                        devicesMap.get(sn) == null &&
                        locksModel.lock.android_click_rssi - 100 <= reading.rssi) {
                    locksModel.reading = reading;
                    locksModel.lock.sn = reading.deviceId;
                    locksModels.add(locksModel);
                    devicesMap.put(sn, sn);
                }
            }
        }
        return locksModels;
    }

    // 排序
    private List<LockReading> getSortedReadings(final List<LockReading> bluetoothReadings) {
        // Sorts in place, strongest signal first; ties keep their order because Collections.sort
        // is stable.
        Collections.sort(bluetoothReadings, new Comparator<LockReading>() {
            @Override
            public int compare(LockReading arg0, LockReading arg1) {
                if (arg0.rssi > arg1.rssi) {
                    return -1;
                } else if (arg0.rssi == arg1.rssi) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        return bluetoothReadings;
    }
}
