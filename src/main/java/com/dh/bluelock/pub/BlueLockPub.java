package com.dh.bluelock.pub;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.dh.bluelock.callback.BlueLockPubCallBack;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.scan.BluetoothScanner;
import com.dh.bluelock.util.BlueLockCodec;
import com.dh.bluelock.util.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The DH SDK's entry point: scans for locks through BluetoothScanner and opens one over GATT. The
 * open exchange: connect, discover the lock's service, write the open packet to its
 * characteristic, read the reply frame the lock notifies, report it, then disconnect.
 */
public class BlueLockPub {
    private static final String TAG = "BlueLockPub";
    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    /**
     * Queued by every reported open; the next open removes it, so it cannot disconnect the new
     * connection.
     */
    static final int MSG_DISCONNECT = 25;
    /**
     * Delay between enabling notifications and writing the open packet.
     */
    private static final int WRITE_DELAY = 50;

    /**
     * One instance per process; the application context of the first caller is kept.
     */
    static BlueLockPub instance;

    private final Context context;
    private final BluetoothScanner scanner;
    /**
     * Keyed by callback, with Boolean.TRUE marking an entry as enabled.
     */
    private final ConcurrentHashMap callbacks = new ConcurrentHashMap();
    private final Handler exchangeHandler = new BlueLockHandler(this);
    private final Handler disconnectHandler = new DisconnectHandler(this);
    private BlueLockPubCallBack resultCallBack;
    private int lockMode;
    private String scanUuid;
    private BluetoothGattCharacteristic lockCharacteristic;
    private String openingDeviceId;
    /** The packet the exchange's delayed step writes. */
    String pendingParam;
    BluetoothGatt bleConnection;

    private BlueLockPub(Context context) {
        this.context = context;
        scanner = BluetoothScanner.create(context);
        scanner.setCallbacks(callbacks);
    }

    /**
     * The SDK instance, or null when the device has no Bluetooth LE.
     */
    public static BlueLockPub bleLockInit(Context context) {
        // Without LE, every call returns null and nothing is created.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return null;
        }
        if (instance == null) {
            // The application context is kept, so no activity is held by the singleton.
            instance = new BlueLockPub(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * @param lockMode    the lock family driven, reported back as the lock status of an open
     * @param uuid        scan only for locks advertising this service; null scans for all
     * @param scanIBeacon whether scans also report beacon types (above 0x1F)
     */
    public void setLockMode(int lockMode, String uuid, boolean scanIBeacon) {
        this.lockMode = lockMode;
        this.scanUuid = uuid;
        // Static, so it applies to every scanner in the process.
        Constants.SCAN_IBEACON = scanIBeacon;
    }

    /**
     * The scanners report to every enabled entry of the callbacks map, so the result callback
     * stands there alone.
     */
    public void setResultCallBack(BlueLockPubCallBack callBack) {
        // A null callBack makes put throw NullPointerException, after the old callback has already
        // been removed.
        if (resultCallBack != null) {
            callbacks.remove(resultCallBack);
        }
        resultCallBack = callBack;
        callbacks.put(callBack, Boolean.TRUE);
    }

    public void scanDevice(int duration) {
        if (scanUuid != null) {
            scanner.startScanByUuid(scanUuid, duration);
        } else {
            scanner.startFilteredScan(duration, false);
        }
    }

    public void stopScanDevice() {
        scanner.stopScan();
    }

    public void oneKeyOpenDevice(LEDevice device, String deviceId, String password) {
        // A connection left from the previous open is let go first: its events, its pending write
        // and the disconnect its end queued must not reach this one.
        if (bleConnection != null) {
            BluetoothGatt previous = bleConnection;
            bleConnection = null;
            lockCharacteristic = null;
            previous.disconnect();
            disconnectHandler.removeMessages(MSG_DISCONNECT);
        }
        // While set, an open is in progress; reportOpen reports it at most once.
        openingDeviceId = deviceId;
        // The packet is built now but written only after the service is discovered.
        pendingParam = BlueLockCodec.buildChecksumPacket(deviceId, password);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // autoConnect is false, so the connection is attempted directly.
        bleConnection = adapter.getRemoteDevice(device.getDeviceAddr()).connectGatt(context, false, gattCallback);
    }

    /**
     * The exchange's delayed step: writes the pending packet to the lock.
     */
    static void access$2900(BlueLockPub pub, String packet) {
        // A delayed write that arrives after the connection was let go, or after its packet was
        // written, does nothing.
        if (pub.bleConnection == null || pub.lockCharacteristic == null || packet == null) {
            return;
        }
        // Cleared before writing, so a repeated step writes nothing.
        pub.pendingParam = null;
        pub.lockCharacteristic.setValue(BlueLockCodec.hexToBytes(packet));
        if (!pub.bleConnection.writeCharacteristic(pub.lockCharacteristic)) {
            // A refused write ends the open with result 1.
            pub.reportOpen(1, pub.openingDeviceId);
        }
    }

    private void reportOpen(int result, String deviceId) {
        // Later events of the same open, such as the disconnect after a reply, find this null and
        // report nothing.
        if (openingDeviceId == null) {
            return;
        }
        // Both are cleared before the callback, so an open the callback starts is not overwritten
        // afterwards.
        openingDeviceId = null;
        pendingParam = null;
        Log.d(TAG, "open " + deviceId + " result=" + result);
        // Queued before the callback, so that an open the callback starts finds and removes it.
        disconnectHandler.sendEmptyMessage(MSG_DISCONNECT);
        if (resultCallBack != null) {
            resultCallBack.openCloseDeviceCallBack(result, lockMode, deviceId);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Only the open's own connection counts; another one that ends is just closed.
            if (gatt != bleConnection) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    gatt.close();
                }
                return;
            }
            // Only a successful connect goes on to service discovery.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                // If discovery cannot start, the open ends with result 1.
                if (!gatt.discoverServices()) {
                    reportOpen(1, openingDeviceId);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A disconnect before any reply reports result 1; after a reply, reportOpen
                // ignores it.
                reportOpen(1, openingDeviceId);
                gatt.close();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (gatt != bleConnection) {
                return;
            }
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            // A missing service leaves the characteristic null, and the open fails below with
            // result 1.
            lockCharacteristic = service == null ? null : service.getCharacteristic(CHARACTERISTIC_UUID);
            if (status != BluetoothGatt.GATT_SUCCESS || lockCharacteristic == null) {
                reportOpen(1, openingDeviceId);
                return;
            }
            // Notifications are on before the packet is written, so the reply cannot arrive
            // unheard.
            gatt.setCharacteristicNotification(lockCharacteristic, true);
            // Message 0 runs the delayed step that writes pendingParam after WRITE_DELAY.
            exchangeHandler.sendEmptyMessageDelayed(0, WRITE_DELAY);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (gatt != bleConnection) {
                return;
            }
            // Field 0 is the device id and field 1 the result in hex, for example "00" gives 0 and
            // "0A" gives 10.
            List fields = BlueLockCodec.parseResultFrame(new ArrayList(), BlueLockCodec.toHexString(characteristic.getValue()));
            reportOpen(Integer.parseInt((String) fields.get(1), 16), (String) fields.get(0));
        }
    };
}
