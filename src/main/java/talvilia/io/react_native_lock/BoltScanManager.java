/*
 * Drives a Bluetooth LE door bolt in two flows that share one instance. In the scan flow,
 * startScan runs a two-second LE scan and stores each advertisement in scanReadings. It then sorts
 * the readings by signal strength, matches them to the caller's locks and calls onScanEnd. In the
 * open flow, openDoor connects a GATT client, finds the characteristic with CHARACTERISTIC_UUID
 * and writes the command in 20-byte chunks, one per write confirmation; the lock's notification
 * decides what onDeviceOpen receives. setCallback must run first, since it supplies the context,
 * adapter, Handler and reading list that both flows use.
 */
package talvilia.io.react_native_lock;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import talvilia.io.react_native_lock.model.LockReading;
import talvilia.io.react_native_lock.model.LocksModel;

public class BoltScanManager {

    /**
     * Result codes passed to onDeviceOpen; success is reported as 0, which is not among them.
     */
    public final static int BOLT_NO_DEVICE = 1;
    public final static int BOLT_CONNECT_FAIL = 2;
    public final static int BOLT_SERVICES_NOT_FOUND = 3;
    public final static int BOLT_SET_NOTIFY_FAIL = 4;
    public final static int BOLT_PASSWORD_ERROR = 5;

    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Compared with equals against UUID.toString output, which is lowercase, so this string must
     * stay lowercase to match.
     */
    public static String CHARACTERISTIC_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";
    private String mAddress;
    /**
     * Holds the full command built by openDoor, not the bare password; writeData slices its bytes.
     */
    private String mPassword;
    private LockScanManagerCallback callback;
    private Handler mHandler;

    public final static String TAG = BoltScanManager.class.getSimpleName();

    /**
     * Set during service discovery; writeData and the delayed read both depend on discovery having
     * found the UUID.
     */
    private BluetoothGattCharacteristic lockCharacteristic = null;
    /**
     * Handles the GATT client opened by openDoor and shares mBluetoothGatt, lockCharacteristic,
     * mPassword and writtenChunks with it.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.i(TAG, "--onConnectionStateChange--: " + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Service discovery starts only once connected; every other state change,
                // including a disconnect, is only logged.
                mBluetoothGatt.discoverServices();
            }

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.e(TAG, "--onServicesDiscovered--: " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                List<BluetoothGattService> services = mBluetoothGatt.getServices();
                // Every service is searched; each characteristic whose UUID matches becomes
                // lockCharacteristic and triggers the write of the first chunk.
                for (int i = 0; i < services.size(); i++) {
                    List<BluetoothGattCharacteristic> gattChars = services.get(i).getCharacteristics();
                    for (int j = 0; j < gattChars.size(); j++) {
                        BluetoothGattCharacteristic gattChar = gattChars.get(j);
                        if (gattChar.getUuid().toString().equals(CHARACTERISTIC_UUID)) {
                            lockCharacteristic = gattChar;
                            writeData();
                            // This only enables local delivery of notifications to
                            // onCharacteristicChanged; no descriptor is written here.
                            mBluetoothGatt.setCharacteristicNotification(lockCharacteristic, true);
                        }
                    }
                }
            } else {
                Log.i(TAG, "onServicesDiscovered received: " + status);
                callback.onDeviceOpen(BOLT_SERVICES_NOT_FOUND, mAddress);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The value read after the last chunk is only logged; the outcome comes from
            // onCharacteristicChanged.
            Log.i(TAG, "onCharacteristicRead: " + status);
        }


        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] byteArray = characteristic.getValue();
            // The bytes are decoded with the platform default charset and compared as a whole
            // string.
            String value = new String(byteArray);
            Log.i(TAG, "onCharacteristicChanged: " + value);
            // Only the exact reply ErrorPasscode counts as a wrong password; any other
            // notification is reported as success with code 0.
            if (value.equals("ErrorPasscode")) {
                callback.onDeviceOpen(BOLT_PASSWORD_ERROR, mAddress);
            } else {
                callback.onDeviceOpen(0, mAddress);
            }
            if (mBluetoothAdapter == null || mBluetoothGatt == null) {
                return;
            }
            // The link is dropped after any reply, so each openDoor handles a single answer.
            mBluetoothGatt.disconnect();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.i(TAG, "onCharacteristicWrite: " + status);
            // Example: a 24-byte command goes out as 20 bytes first. On this callback
            // writtenChunks is 1 and 20 < 24, so the last 4 bytes are sent. On the next callback
            // 40 is not below 24, so the read is scheduled.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The next chunk of the password goes once the lock has taken this one.
                if (writtenChunks * 20 < mPassword.getBytes().length) {
                    writeData();
                    return;
                }
                // The read waits 200 ms on mHandler, which runs on the looper of the thread that
                // called setCallback.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBluetoothGatt.readCharacteristic(lockCharacteristic);
                    }
                }, 200);
            } else {
                // A failed write of any chunk is reported as BOLT_SET_NOTIFY_FAIL.
                callback.onDeviceOpen(BOLT_SET_NOTIFY_FAIL, mAddress);
            }
        }


        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            byte[] byteArray = descriptor.getValue();
            if (byteArray == null) {
                return;
            } else {
                String str = new String(byteArray);
                Log.i(TAG, "----onDescriptorRead value: " + str);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.i(TAG, "--onDescriptorWrite--: " + status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            Log.i(TAG, "--onReadRemoteRssi--: " + status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            Log.i(TAG, "--onReliableWriteCompleted--: " + status);
        }
    };

    private static BoltScanManager instance;

    /**
     * Lazily creates one shared instance, so every caller shares its address, command, GATT client
     * and scan state.
     */
    public static BoltScanManager getInstance() {
        if (instance == null) {
            synchronized (BoltScanManager.class) {
                if (instance == null) {
                    instance = new BoltScanManager();
                }
            }
        }
        return instance;
    }

    // 开门
    public void openDoor(String address, String password) {
        this.mAddress = address;
        // Example: password 1234 gives "Opendoor"="1234" with the quotes included, which is 17
        // bytes and goes out in one write.
        this.mPassword = "\"Opendoor\"=" + "\"" + password + "\"";

        // Reset before connecting so that writeData starts from the first chunk of the new
        // command.
        this.writtenChunks = 0;

        // mBluetoothAdapter comes from setCallback, which must have been called first.
        BluetoothDevice bluetoothDevice = mBluetoothAdapter.getRemoteDevice(this.mAddress);
        if (bluetoothDevice == null) {
            callback.onDeviceOpen(BOLT_NO_DEVICE, this.mAddress);
            return;
        }
        // The previous open's client is let go before a new one takes its place.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        // autoConnect is true, so the system connects whenever the device becomes available; the
        // rest of the exchange runs in mGattCallback.
        mBluetoothGatt = bluetoothDevice.connectGatt(mContext, true, mGattCallback);
    }

    // 销毁扫描
    public void destroy() {
        // Does nothing when no client has been opened.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.disconnect();
        mBluetoothGatt.close();
    }

    // 按20字节分包：[整包数, 剩余字节数]
    private int[] dataSeparate(int length) {
        int[] nums = new int[2];
        // Example: length 45 gives 2 full packets and 5 remaining bytes; length 40 gives 2 and 0.
        nums[0] = length / 20;
        nums[1] = length - nums[0] * 20;
        return nums;
    }

    // Chunks of the password sent so far: one a write, the next after onCharacteristicWrite.
    private int writtenChunks;

    /**
     * Sends the chunk at index writtenChunks and advances the counter, even when nothing is left
     * to send. Full 20-byte chunks go first, index nums[0] sends the shorter tail, and any later
     * index writes nothing. Each slice is decoded to a String and set on the characteristic, which
     * encodes it again.
     */
    private void writeData() {
        byte[] data = mPassword.getBytes();
        String str;

        int nums[] = dataSeparate(data.length);

        int chunk = writtenChunks++;
        if (chunk < nums[0]) {
            str = new String(data, chunk * 20, 20);
            lockCharacteristic.setValue(str);
            mBluetoothGatt.writeCharacteristic(lockCharacteristic);
        } else if (nums[1] != 0) {
            str = new String(data, nums[0] * 20, nums[1]);
            lockCharacteristic.setValue(str);
            mBluetoothGatt.writeCharacteristic(lockCharacteristic);
        }
    }

    /**
     * Filled by mLeScanCallback during a scan and cleared when the next scan starts.
     */
    private CopyOnWriteArrayList<LockReading> scanReadings;

    /**
     * Must be called before scanning or opening. It replaces the reading list and creates the
     * Handler on the calling thread's looper, so that thread needs a looper.
     */
    public void setCallback(final Context context, LockScanManagerCallback callback) {
        this.mContext = context;
        scanReadings = new CopyOnWriteArrayList<>();
        mHandler = new Handler();
        this.callback = callback;
        final BluetoothManager bluetoothManager = (BluetoothManager) context
                .getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    // 扫描
    private CopyOnWriteArrayList<LocksModel> userLocks;
    private static final long SCAN_PERIOD = 2000L;// 停止扫描时间2秒
    private boolean isSearching = false;// 标识是否正在搜索，false为未搜索，反之

    private int tryNum = 0;

    /**
     * Resets tryNum and starts a scan with a copy of the caller's lock list.
     */
    public void startScan(List<LocksModel> locksModels) {
        tryNum = 0;
        localScan(locksModels);
    }

    private void localScan(List<LocksModel> locksModels) {
        // A call made while a scan is running is ignored, along with its lock list.
        if (!isSearching) {
            // Uses the current open client, so the refresh only happens once openDoor has created
            // one.
            refreshDeviceCache(mBluetoothGatt);// 刷新蓝牙缓存
            userLocks = new CopyOnWriteArrayList<>();
            userLocks.addAll(locksModels);
            if (scanReadings != null) {
                scanReadings.clear();
            }
            localSearch();
        }
    }

    private void localSearch() {
        if (mBluetoothAdapter != null) {
            // Stops classic discovery and any earlier LE scan that uses this callback before
            // starting a new one.
            mBluetoothAdapter.cancelDiscovery();
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        isSearching = true;
        mBluetoothAdapter.startLeScan(mLeScanCallback);
        //扫描一段时间就停止
        mHandler.postDelayed(new Runnable() {// 通过Handler延时类，在设定的时间后在执行的线程方法中的操作
            @Override
            public void run() {
                // After SCAN_PERIOD the scan stops and the flag clears so a new scan can start. A
                // snapshot of the readings is then sorted and matched.
                isSearching = false;
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                List<LockReading> thisReadings = new ArrayList<>();
                thisReadings.addAll(scanReadings);

                List<LockReading> sortReadings = getSortedReadings(thisReadings);
                ArrayList<LocksModel> sortLocks = getSortedLocks(sortReadings);
               if (callback != null) {
                   callback.onScanEnd(sortLocks);
               }
            }

        }, SCAN_PERIOD);
    }

    // Scan回调函数：
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
            // Adds one reading per advertisement, so a device seen several times appears several
            // times; sorting later puts its strongest reading first.
            LockReading bluetoothReading = new LockReading();
            bluetoothReading.deviceId = bluetoothDevice.getAddress();
            bluetoothReading.deviceName = bluetoothDevice.getName();
            bluetoothReading.rssi = rssi;
            scanReadings.add(bluetoothReading);
        }
    };

    // 排序
    private List<LockReading> getSortedReadings(final List<LockReading> bluetoothReadings) {
        // Sorts the given list in place, strongest signal first: rssi -40 comes before -70. Ties
        // keep their order because Collections.sort is stable.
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

    /**
     * Keeps only readings whose advertised name equals a lock's device_id, skipping empty names.
     * Readings arrive strongest first and devicesMap records each matched name, so each name
     * yields one lock with its strongest reading. Later readings, and other locks with the same
     * device_id, are skipped. The caller's LocksModel objects are changed in place: reading is set
     * and lock.sn gets the device address.
     */
    private ArrayList<LocksModel> getSortedLocks(List<LockReading> readings) {
        List<LocksModel> thisDevices = this.userLocks;
        ArrayList<LocksModel> locksModels = new ArrayList<>();
        HashMap<String, String> devicesMap = new HashMap<>();
        LocksModel locksModel;
        for (LockReading reading : readings) {
            String deviceId = reading.deviceName;
            if (TextUtils.isEmpty(deviceId)) {
                continue;
            }
            for (int i = 0; i < thisDevices.size(); i++) {
                locksModel = thisDevices.get(i);
                if (deviceId.equals(locksModel.lock.device_id) && devicesMap.get(deviceId) == null) {
                    locksModel.reading = reading;
                    locksModel.lock.sn = reading.deviceId;
                    locksModels.add(locksModel);
                    devicesMap.put(deviceId, deviceId);
                }
            }
        }
        return locksModels;
    }


    // 刷新
    private void refreshDeviceCache(BluetoothGatt gatt) {
        if (null != gatt) {
            try {
                // Looks up a public no-argument method named refresh by reflection; any failure,
                // including its absence, is only logged.
                Method refresh = gatt.getClass().getMethod("refresh");
                if (refresh != null) {
                    refresh.invoke(gatt);
                }
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
        }
    }
}
