/*
 * Base for the BLE scanners: create picks a subclass by API level (23 and up, 21 and up, older)
 * and keeps it as one shared instance, and the constructor sets up the adapter, two handlers and
 * the subclass's platform callback. Subclasses start and stop scans through the shared scanning
 * and filterBeacons flags, pass raw scan records to dispatchScanData, and signal the end of a scan
 * through endHandler. Listeners are the single callback plus the callbacks map, whose entries hear
 * events only while their Boolean value is true.
 */
package com.dh.bluelock.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.dh.bluelock.callback.BlueLockPubCallBack;
import com.dh.bluelock.callback.DataCallBack;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.util.BlueLockCodec;
import com.dh.bluelock.util.ByteUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Simple class for BLE scanning
 */
public abstract class BluetoothScanner {

    /**
     * Assigned only by create, so the first Context given stays in use for every later call.
     */
    private static BluetoothScanner instance;
    protected BluetoothAdapter adapter;
    /**
     * Keys are BlueLockPubCallBack and values Boolean; it stays null until setCallbacks is called.
     */
    protected ConcurrentHashMap callbacks;
    protected BlueLockPubCallBack callback;
    protected Handler mainHandler;
    protected Handler endHandler;
    private DataCallBack dataCallBack;
    protected boolean filterBeacons = false;
    /**
     * Set by starts and cleared by stops and stop timers; with the adapter on, a start is ignored
     * while it is true.
     */
    protected boolean scanning;

    private Context context;


    /**
     * initialize must come first, since LollipopScanner's initScanCallback reads adapter; the
     * subclass callback fields have no initializers, so values set here survive the subclass
     * constructor.
     */
    protected BluetoothScanner(Context context) {
        this.context = context;
        initialize();
        initScanCallback();
    }

    public static BluetoothScanner create(Context context) {
        if (instance != null) {
            return instance;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            instance = new MarshmallowScanner(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            instance = new LollipopScanner(context);
        } else {
            instance = new LegacyScanner(context);
        }

        return instance;
    }

    protected void initialize() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager.getAdapter();
        // Both handlers bind to the calling thread's Looper, so the first create call needs a
        // thread that has one.
        mainHandler = new Handler();
        endHandler = new ScanEndHandler(this);
    }

    /**
     * Records without 55AA in their hex are ignored. deviceId is filled only when a data callback
     * is set; without one the report has an empty id and the name 0AH_.
     */
    protected final void dispatchScanData(BluetoothDevice device, int rssi, String result) {
        try {
            String deviceId;

            Log.e(getClass().getName(), "scanBackData: " + result);
            if (result.contains("55AA")) {
                String ss = result.substring(result.indexOf("55AA"), result.length());
                deviceId = "";
                byte[] crcBytes = BlueLockCodec.hexToBytes(ss);

                if (this.dataCallBack!=null){
                    //处理成完整code
                    String pre = BlueLockCodec.toHexPrefix(crcBytes);
                    // The count is three less than the byte length, rounded down to a multiple of
                    // 16: 40 bytes give 37/16*16 = 32, and under 19 bytes give 0.
                    String byteHex = ByteUtil.tailToHex(crcBytes, (crcBytes.length-3)/16*16);

                    String resultStr = pre+byteHex;

                    //返回完整code和短卡号
                    BlueLockCodec.extractShortCode(resultStr);
                    deviceId = BlueLockCodec.extractCardNumber(resultStr);

                    if (this.dataCallBack != null) {
                        try {
                            this.dataCallBack.onData("dataArrive","2B",resultStr);
                        } catch (Exception ex) {
                        }
                    }
                }

                LEDevice leDevice = new LEDevice();
                leDevice.setDeviceId(deviceId);
                leDevice.setDeviceName("0A" + deviceId +"H_"+deviceId);
                leDevice.setDeviceAddr(device.getAddress());
                leDevice.setDeviceType("0A");
                leDevice.setRssi(rssi);
                // Only the callbacks map is told here, not the single callback.
                Iterator it = this.callbacks.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    BlueLockPubCallBack pubCallBack = (BlueLockPubCallBack) entry.getKey();
                    if (((Boolean) entry.getValue()).booleanValue()) {
                        pubCallBack.scanDeviceCallBack(leDevice, 0, rssi);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public void setCallBack(BlueLockPubCallBack callBack) {
        this.callback = callBack;
    }

    public final void setDataCallBack(DataCallBack dataCallBack) {
        this.dataCallBack = dataCallBack;
    }

    public abstract void initScanCallback();

    public abstract void setScanActive(boolean active, int scanduration);

    public abstract void startScanByUuid(String uuid, int scanduration);

    public abstract void startFilteredScan(int scanduration, boolean filterBeacons);

    public abstract void stopScan();

    public void setCallbacks(ConcurrentHashMap callbacks) {
        this.callbacks = callbacks;
    }
}
