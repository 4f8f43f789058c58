/*
 * Wraps the BLE service library's RfBleKey behind one process-wide instance, turning the devices
 * it has discovered into LockReading objects and its door-open results into callback events. The
 * key arrives through initRfBleKey once the BleService binds, and OnCompleted then receives the
 * results of openDoor. scanDevices does no radio work of its own: it reads the devices the key
 * already knows, sorts them strongest signal first, keeps the user's locks whose signal clears
 * their threshold and passes that list to onScanEnd before returning. Device ids move between
 * 18-character hex strings and the byte arrays the key uses.
 */
package talvilia.io.react_native_lock;

import cn.com.reformer.rfBleService.BleDevContext;
import cn.com.reformer.rfBleService.BleService;
import cn.com.reformer.rfBleService.OnCompletedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import talvilia.io.react_native_lock.model.LockReading;
import talvilia.io.react_native_lock.model.LocksModel;

public class LiFangScanManager implements OnCompletedListener {

    /**
     * The single shared instance; getInstance creates it on first use, under the class lock.
     */
    private static LiFangScanManager instance = null;

    private Status status;
    private int readingsCount;
    private int devicesCount;
    private List<LocksModel> userLocks;
    private BleService.RfBleKey rfBleKey = null;
    private LockScanManagerCallback callback;
    private BleService mService;

    public static LiFangScanManager getInstance() {
        if (instance == null) {
            synchronized (LiFangScanManager.class) {
                if (instance == null) {
                    instance = new LiFangScanManager();
                }
            }
        }
        return instance;
    }

    /**
     * Resets and initialises the key, then registers this object so OnCompleted gets the key's
     * results. rfBleKey is set nowhere else, so openDoor depends on this call having run.
     */
    public void initRfBleKey(BleService.RfBleKey rfBleKey) {
        this.rfBleKey = rfBleKey;
        this.rfBleKey.resetBluetoothState();
        this.rfBleKey.init(null);
        this.rfBleKey.setOnCompletedListener(this);
    }

    public void setCallback(LockScanManagerCallback callback) {
        this.callback = callback;
    }

    // State 0 means the door opened; states 1 to 3 are reported as failures.
    @Override
    public void OnCompleted(byte[] result, int state) {
        // Any state outside 0 to 3 is dropped, and so is any result while no callback is set. The
        // result bytes become an uppercase hex string, which LockModule looks up as the device id.
        switch (state) {
            case 0:
                if (callback != null) callback.onDeviceOpen(0, bytesToString(result));
                break;
            case 1:
                if (callback != null) callback.onDeviceOpen(1, bytesToString(result));
                break;
            case 2:
                if (callback != null) callback.onDeviceOpen(1, bytesToString(result));
                break;
            case 3:
                if (callback != null) callback.onDeviceOpen(1, bytesToString(result));
                break;
        }
    }

    public enum Status {
        Inactive,
        Scanning,
        Opening
    }

    /**
     * The id goes through stringToBytes, so only an 18-character id reaches the key as 9 bytes.
     * Any other length passes null.
     */
    public void openDoor(String deviceId, String password) {
        rfBleKey.openDoor(stringToBytes(deviceId), 50, password);
    }

    /**
     * Reads the devices the key has already discovered instead of starting a scan, so onScanEnd
     * runs before this method returns. With no key yet, the callback still gets an empty list.
     */
    public void scanDevices(List<LocksModel> userLocks) {
        this.userLocks = userLocks;
        List<LockReading> allLockReadings = new ArrayList<>();
        if (rfBleKey != null) {
            ArrayList<BleDevContext> listDatas = rfBleKey.getDiscoveredDevices();
            devicesCount = listDatas.size();
            for (BleDevContext ctx : listDatas) {
                LockReading element = new LockReading();
                // The MAC bytes become uppercase hex, the form getSortedLocks compares with each
                // lock's device_id.
                element.deviceId = bytesToString(ctx.mac);
                element.deviceName = ctx.name;
                element.rssi = ctx.rssi;
                element.timestamp = ctx.time;
                allLockReadings.add(element);
            }
            if (callback != null) {
                List<LockReading> sortedReadings = getSortedReadings(allLockReadings);
                ArrayList<LocksModel> sortedLocks = getSortedLocks(sortedReadings);
                readingsCount = sortedReadings != null ? sortedReadings.size() : 0;
                callback.onScanEnd(sortedLocks);
            }
        } else {
            if (callback != null) {
                List<LockReading> sortedReadings = getSortedReadings(allLockReadings);
                ArrayList<LocksModel> sortedLocks = getSortedLocks(sortedReadings);
                readingsCount = sortedReadings != null ? sortedReadings.size() : 0;
                callback.onScanEnd(sortedLocks);
            }
        }
    }

    public void destroy() {
        if (rfBleKey != null) rfBleKey.free();
    }

    /**
     * Takes readings strongest first and, for each one, the user locks with the same device_id
     * whose signal is at least android_click_rssi minus 100. For example, a threshold of 30 admits
     * -70 and above, so -65 passes and -75 fails. The deviceIds map lets only the first lock per
     * id through. The reading is attached to the same LocksModel object LockModule holds in
     * userLocks.
     */
    private ArrayList<LocksModel> getSortedLocks(List<LockReading> sortedReadings) {
        List<LocksModel> locks = this.userLocks;
        ArrayList<LocksModel> rst = new ArrayList<>();
        HashMap<String, String> deviceIds = new HashMap<>();
        for (LockReading reading : sortedReadings) {
            String readingDeviceId = reading.deviceId;
            for(LocksModel lock : locks) {
                if (readingDeviceId.equals(lock.lock.device_id) && deviceIds.get(readingDeviceId) == null && lock.lock.android_click_rssi - 100 <= reading.rssi) {
                    lock.reading = reading;
                    rst.add(lock);
                    deviceIds.put(readingDeviceId, readingDeviceId);
                }
            }
        }
        return rst;
    }

    private List<LockReading> getSortedReadings(List<LockReading> readings) {
        // Sorts the given list in place, higher rssi first (for example, -40 before -70), and
        // returns that same list.
        Collections.sort(readings, new Comparator<LockReading>() {
            @Override
            public int compare(LockReading p1, LockReading p2) {
                if (p1.rssi > p2.rssi) return -1;
                if (p1.rssi == p2.rssi) return 0;
                return 1;
            }
        });
        return readings;
    }

    /**
     * Each byte becomes two hex digits, padded with a leading zero: byte 10 gives "0A", and byte
     * -1, masked to 255, gives "FF".
     */
    private static String bytesToString(byte[] b) {
        StringBuffer buffer = new StringBuffer();
        int length = b.length;
        for (int i = 0; i < length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() < 2) hex = '0' + hex;
            buffer.append(hex);
        }
        return buffer.toString().toUpperCase();
    }

    private static byte[] stringToBytes(String s) {
        if (s.length() != 18) {
            return null;
        };
        byte[] buf = new byte[s.length() / 2];
        for (int i = 0; i < buf.length; i++) {
            String str = s.substring(i*2, (i+1)*2);
            // Pairs above 127 are shifted down by 256 into byte range: "FF" is 255 and is stored
            // as -1, while "7F" stays 127.
            if(Integer.valueOf(str, 16) > 127) {
                buf[i] = (byte) (Integer.valueOf(str, 16) - 255 - 1);
            }else{
                buf[i] = Byte.valueOf(str, 16);
            }
        }
        return buf;
    }
}
