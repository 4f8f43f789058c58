// Replacement for LiFang's rfBleService SDK (outside code that no registry serves): the members this project
// calls, doing the work over Bluetooth LE. A LiFang lock advertises manufacturer data whose payload starts with its
// 9-byte id; opening writes the hold time and the password to its door characteristic, and the lock notifies one
// byte: 0 opened, anything else refused.
package cn.com.reformer.rfBleService;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.SparseArray;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** The service that holds the phone's LiFang key. */
public class BleService extends Service {
    private final IBinder binder = new LocalBinder();
    private RfBleKey rfBleKey;

    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        rfBleKey = new RfBleKey(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public RfBleKey getRfBleKey() {
        return rfBleKey;
    }

    /** The key: finds LiFang locks in range and opens them. */
    public static class RfBleKey {
        public static final UUID SERVICE_UUID = UUID.fromString("0000ffc0-0000-1000-8000-00805f9b34fb");
        public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffc1-0000-1000-8000-00805f9b34fb");
        /** How long a lock counts as in range after it was last heard, in milliseconds. */
        public static final long IN_RANGE_MS = 3000;
        private static final int ID_LENGTH = 9;
        private final Context context;
        private final BluetoothAdapter adapter;
        private final Map<String, BleDevContext> discovered = new LinkedHashMap<>();
        private final Map<String, BluetoothDevice> devices = new LinkedHashMap<>();
        private OnCompletedListener listener;
        private Handler handler = new Handler(Looper.getMainLooper());
        private BluetoothLeScanner scanner;
        private BluetoothGatt gatt;

        private final ScanCallback scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                SparseArray<byte[]> data = result.getScanRecord() == null ? null : result.getScanRecord().getManufacturerSpecificData();
                for (int i = 0; data != null && i < data.size(); i++) {
                    if (data.valueAt(i).length >= ID_LENGTH) {
                        BleDevContext found = new BleDevContext();
                        found.mac = Arrays.copyOf(data.valueAt(i), ID_LENGTH);
                        found.name = result.getDevice().getName();
                        found.rssi = result.getRssi();
                        found.time = System.currentTimeMillis();
                        synchronized (discovered) {
                            discovered.put(Arrays.toString(found.mac), found);
                            devices.put(Arrays.toString(found.mac), result.getDevice());
                        }
                        return;
                    }
                }
            }
        };

        RfBleKey(Context context) {
            this.context = context;
            adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        }

        /** Ends the scan and forgets the locks it has seen. */
        public void resetBluetoothState() {
            if (scanner != null) {
                scanner.stopScan(scanCallback);
                scanner = null;
            }
            synchronized (discovered) {
                discovered.clear();
                devices.clear();
            }
        }

        /**
         * Starts finding locks.
         *
         * @param callbackHandler where OnCompleted is called; null for the main thread
         */
        public void init(Handler callbackHandler) {
            if (callbackHandler != null) {
                handler = callbackHandler;
            }
            scanner = adapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.startScan(scanCallback);
            }
        }

        public void setOnCompletedListener(OnCompletedListener listener) {
            this.listener = listener;
        }

        /** The locks heard within IN_RANGE_MS. */
        public ArrayList<BleDevContext> getDiscoveredDevices() {
            ArrayList<BleDevContext> inRange = new ArrayList<>();
            synchronized (discovered) {
                for (BleDevContext device : discovered.values()) {
                    if (System.currentTimeMillis() - device.time <= IN_RANGE_MS) {
                        inRange.add(device);
                    }
                }
            }
            return inRange;
        }

        /**
         * @param holdTime how long the lock stays open, in tenths of a second
         */
        public void openDoor(final byte[] id, final int holdTime, final String password) {
            BluetoothDevice device;
            synchronized (discovered) {
                device = id == null ? null : devices.get(Arrays.toString(id));
            }
            if (device == null) {
                complete(id, 2);
                return;
            }
            gatt = device.connectGatt(context, false, new BluetoothGattCallback() {
                private boolean done;

                private void finish(BluetoothGatt g, int state) {
                    if (done) {
                        return;
                    }
                    done = true;
                    complete(id, state);
                    g.disconnect();
                    g.close();
                }

                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                    if (status != BluetoothGatt.GATT_SUCCESS || newState != BluetoothProfile.STATE_CONNECTED || !g.discoverServices()) {
                        finish(g, 3);
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    BluetoothGattService service = g.getService(SERVICE_UUID);
                    BluetoothGattCharacteristic door = service == null ? null : service.getCharacteristic(CHARACTERISTIC_UUID);
                    if (door == null) {
                        finish(g, 3);
                        return;
                    }
                    g.setCharacteristicNotification(door, true);
                    byte[] secret = password.getBytes(StandardCharsets.UTF_8);
                    byte[] value = new byte[secret.length + 1];
                    value[0] = (byte) holdTime;
                    System.arraycopy(secret, 0, value, 1, secret.length);
                    door.setValue(value);
                    if (!g.writeCharacteristic(door)) {
                        finish(g, 3);
                    }
                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
                    byte[] answer = characteristic.getValue();
                    finish(g, answer.length > 0 && answer[0] == 0 ? 0 : 1);
                }
            });
        }

        private void complete(final byte[] id, final int state) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.OnCompleted(id == null ? new byte[0] : id, state);
                    }
                }
            });
        }

        /** Ends the scan and any connection. */
        public void free() {
            resetBluetoothState();
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
                gatt = null;
            }
        }
    }
}
