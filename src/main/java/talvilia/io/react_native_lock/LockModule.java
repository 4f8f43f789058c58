/*
 * Bridges React Native JavaScript to four kinds of door lock. Each request goes to the scan
 * manager that matches the lock's lock_type, and their callbacks become events. bindService must
 * run first: it binds the BLE service whose key LiFangScanManager needs, registers this module as
 * callback on every manager and listens for Bluetooth state changes, while unBindService undoes
 * all of that. setLocks fills userLocks, and scanLocks starts each manager on its share of them,
 * then 2500 ms later emits LockUpdateLockUI with the scanned locks still in userLocks. openLock
 * records the lock in openLocks so onDeviceOpen can match the result, emit success or failure and
 * drop the record.
 */
package talvilia.io.react_native_lock;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.LocationManager;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import cn.com.reformer.rfBleService.BleService;

import com.dh.bluelock.object.LEDevice;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import talvilia.io.react_native_lock.model.LocksModel;
import talvilia.io.react_native_lock.util.PasswordUtils;

public class LockModule extends ReactContextBaseJavaModule implements LockScanManagerCallback {

    /**
     * Values of lock_type. "bluetooth" and "network" both go to BlueLockScanManager, and a lock
     * whose type matches none of these is never opened or scanned.
     */
    public static final String DH_LOCK_TYPE1 = "bluetooth";
    public static final String DH_LOCK_TYPE2 = "network";
    public static final String LIFANG_LOCK_TYPE = "lifang";
    public static final String LINGLING_LOCK_TYPE = "lingling";
    public static final String BOLT_LOCK_TYPE = "talvilia_bolt";

    private static final String TAG = "LockModule";

    /**
     * The pending scan report. Each scanLocks call cancels the previous one and schedules a new
     * one, and closeLocks cancels it.
     */
    private Timer timer;
    /**
     * Every initialized module instance, until its catalyst instance is destroyed.
     */
    private static ArrayList<LockModule> modules = new ArrayList<>();

    /**
     * setLocks replaces its contents while holding scanLocks' monitor, which the report timer also
     * holds while reading it.
     */
    private List<LocksModel> userLocks;
    /**
     * Set while the BLE service is bound, and cleared on disconnect.
     */
    private BleService mService;
    /**
     * Locks with an open request awaiting a result, at most one per sn (LingLing, bolt) or per
     * device_id (other types). openLock adds entries and onDeviceOpen removes them.
     */
    private List<LocksModel.LockInfo> openLocks;
    /**
     * Locks the managers reported during the current scan, one per device_id, emptied at the start
     * of each scanLocks call.
     */
    private List<LocksModel> scanLocks;

    private String lockIsProd;

    public LockModule(ReactApplicationContext reactContext) {
        super(reactContext);
        userLocks = new ArrayList<>();
        openLocks = new ArrayList<>();
        // The scan managers add to it as their scans end, while the timer thread reads it.
        scanLocks = Collections.synchronizedList(new ArrayList<LocksModel>());
    }

    @Override
    public String getName() {
        // Name under which JavaScript finds this module among the native modules.
        return "RNLockBridageManager";
    }

    @Override
    public boolean canOverrideExistingModule() {
        // Returning true lets this module replace one already registered under the same name,
        // where a duplicate name would otherwise be rejected.
        return true;
    }

    @Override
    public void initialize() {
        super.initialize();
        modules.add(this);
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        modules.remove(this);
    }

    public static void sendEvent(ReactContext reactContext, String eventName, @Nullable WritableMap params) {
        // Emits through the JS device event emitter; listeners subscribe by eventName, here
        // LockUpdateLockUI or LockUpdateBluetoothUI.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName,params);
    }

    @ReactMethod
    public void openLock(ReadableMap map) {
        LocksModel.LockInfo lock = mapToLock(map);
        // Recording before sending lets onDeviceOpen find the lock when its result arrives. A
        // second request for a lock already pending keeps the first record.
        addLockToList(lock);
        if (LINGLING_LOCK_TYPE.equals(lock.lock_type)) {
            // LingLing gets a key array holding only this lock's stored password. DH types are
            // opened by device_id, LiFang by device_id with the decrypted password, and bolt by sn
            // with the decrypted password.
            LLingScanManager.getInstance().openDoor(getCurrentActivity(), getLingLingLocksKeys(lock));
        } else if (DH_LOCK_TYPE1.equals(lock.lock_type) || DH_LOCK_TYPE2.equals(lock.lock_type)) {
            BlueLockScanManager.getInstance().openDeviceById(lock.device_id);
        } else if (LIFANG_LOCK_TYPE.equals(lock.lock_type)) {
            LiFangScanManager.getInstance().openDoor(lock.device_id, PasswordUtils.decryptPassword(lock.device_password));
        } else if (BOLT_LOCK_TYPE.equals(lock.lock_type)) {
            BoltScanManager.getInstance().openDoor(lock.sn, PasswordUtils.decryptPassword(lock.device_password));
        }
    }

    @ReactMethod
    public void openBluetooehSetting() {
        // With no current activity there is nothing to start the settings screen from, so the call
        // does nothing.
        if (getCurrentActivity() != null) {
            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            getCurrentActivity().startActivity(intent);
        }
    }

    /**
     * The callback gets the inverse of isEnabled, so true means Bluetooth is off.
     * getDefaultAdapter returns null on devices without Bluetooth, which count as off.
     */
    @ReactMethod
    public void bluetoothIsOpen(Callback callback) {
        BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mAdapter != null && mAdapter.isEnabled()) {
            callback.invoke(false);
        } else {
            callback.invoke(true);
        }
    }

    /**
     * Each element goes through a Gson round trip to become a LocksModel; the list replaces the
     * locks of earlier calls.
     */
    @ReactMethod
    public void setLocks(ReadableArray param,String isProd){
        ArrayList<Object> locks = param.toArrayList();
        // The scan timer's thread reads userLocks under the same lock.
        synchronized (scanLocks) {
            userLocks.clear();
            for (Object obj : locks) {
                Gson gson = new Gson();
                String json = gson.toJson(obj);
                LocksModel lock = gson.fromJson(json, LocksModel.class);
                userLocks.add(lock);
            }
        }

        this.lockIsProd=isProd;
    }
    @ReactMethod
    public void closeLocks() {
        // Cancelling drops a report still pending from scanLocks; of the managers, only the DH
        // scan is stopped here.
        if(timer !=null){
            timer.cancel();
        }
        BlueLockScanManager.getInstance().stopScan();
    }

    @ReactMethod
    public void bindService() {
        if (getCurrentActivity() != null) {
            // BIND_AUTO_CREATE starts the BLE service if needed. Its key reaches LiFangScanManager
            // only later, in onServiceConnected, so a LiFang scan or open run before then finds no
            // key.
            Intent serverIntent = new Intent(getCurrentActivity(), BleService.class);
            getCurrentActivity().bindService(serverIntent, lifangServerConn, Context.BIND_AUTO_CREATE);

            // Every manager must have this module as callback before scanLocks runs, or its
            // results never reach scanLocks. The DH manager's status is reset first.
            LiFangScanManager.getInstance().setCallback(this);
            LLingScanManager.getInstance().setCallback(this);
            BlueLockScanManager.getInstance().resetStatus();
            BlueLockScanManager.getInstance().setCallback(this);
            BoltScanManager.getInstance().setCallback(getCurrentActivity(), this);
            registerBluetoothReceiver();
        }
    }

    @ReactMethod
    public void unBindService() {
        if (getCurrentActivity() != null) {
            // Managers are stopped and detached before the service is unbound. unbindService
            // throws if lifangServerConn was never bound, so this call expects an earlier
            // bindService.
            LLingScanManager.getInstance().stopScanDevices(getCurrentActivity());
            LLingScanManager.getInstance().setCallback(null);
            BlueLockScanManager.getInstance().stopScan();
            BlueLockScanManager.getInstance().setCallback(null);
            LiFangScanManager.getInstance().setCallback(null);
            LiFangScanManager.getInstance().destroy();
            getCurrentActivity().unbindService(lifangServerConn);
            unregisterBluetoothReceiver();
            BoltScanManager.getInstance().destroy();
        }
    }

    private BluetoothStateBroadcastReceive mReceive;

    @ReactMethod
    public void scanLocks() {
        if (getCurrentActivity() != null) {
            // Cleared first so locks from an earlier scan are not reported again.
            scanLocks.clear();
            LocationManager locationManager = (LocationManager) getCurrentActivity().getSystemService(Context.LOCATION_SERVICE);
            // Scanning starts only while the GPS provider is on. Otherwise the user sees a toast
            // and no event is sent.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                try {
                    // Cancelling the previous timer means only the latest scan reports.
                    if(timer!=null){
                        timer.cancel();
                    }
                    // LiFang results land at once, since its manager reads already-discovered
                    // devices and calls onScanEnd before returning. The other managers must reach
                    // onScanEnd within the 2500 ms window to appear in this report.
                    LiFangScanManager.getInstance().scanDevices(getLiFangLocks());
                    // Stopping before starting restarts any DH scan still running, with the
                    // current lock list.
                    BlueLockScanManager.getInstance().stopScan();
                    BlueLockScanManager.getInstance().startScan(getReactApplicationContext(),getDhLocks());
                    BoltScanManager.getInstance().startScan(getBoltLocks());
                    // Without LingLing keys that scan has nothing to find, so it runs only for a
                    // user with LingLing locks.
                    if (getLingLingLocks().size() > 0) {
                        LLingScanManager.getInstance().scanDevices(getCurrentActivity(), getLingLingLocksKeys(), getLingLingLocks());
                    }
                    timer=new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The Timer thread reads scanLocks while the scan managers add to it
                            // through onScanEnd, and userLocks while JS may set it, so it reads
                            // under scanLocks' lock.
                            List<WritableMap> locks = new ArrayList<>();
                            synchronized (scanLocks) {
                                // A scanned lock is sent only if its device_id is still in
                                // userLocks, which setLocks may have replaced since the scan
                                // began.
                                for (LocksModel lock : scanLocks) {
                                    boolean isUserLock=false;
                                    for (int i = 0; i < userLocks.size(); i++) {
                                        if(userLocks.get(i).lock.device_id.equals(lock.lock.device_id)){
                                            isUserLock=true;
                                            break;
                                        }
                                    }
                                    if(isUserLock){
                                        // lockToMap reads the reading a manager attached to the
                                        // model, so only locks that came from a scan are passed to
                                        // it.
                                        locks.add(lockToMap(lock));
                                    }
                                }
                            }
                            Log.d(TAG,"LockUpdateLockUI scanLocks="+scanLocks.size()+", locks="+locks.size());
                            WritableMap map=Arguments.createMap();
                            WritableArray array = Arguments.makeNativeArray(locks);
                            // An empty result is reported as SCAN_FAILURE with an empty data
                            // array; one or more locks give SCAN_SUCCESS.
                            map.putInt("type", array.size()<=0 ? Constants.SCAN_FAILURE : Constants.SCAN_SUCCESS);
                            map.putArray("data", array);
                            sendEvent(getReactApplicationContext(), "LockUpdateLockUI", map);
                        }
                    },2500);
                } catch (Exception e) {
                    // Any exception while starting the managers skips creating the timer, so no
                    // LockUpdateLockUI event follows this call.
                    Log.e(TAG, "Failed to start scan", e);
                }
            }else{
                Toast.makeText(getCurrentActivity(), "GPS permission is required for bluetooth", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private ServiceConnection lifangServerConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder from BleService supplies the RfBleKey, which LiFangScanManager
            // initialises and listens on.
            mService = ((BleService.LocalBinder) service).getService();
            LiFangScanManager.getInstance().initRfBleKey(mService.getRfBleKey());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only this field is cleared; LiFangScanManager keeps the key it was given.
            mService = null;
        }
    };

    @Override
    public void onDeviceOpen(int state, String deviceId) {
        // A null id cannot match any record, so it is ignored.
        if (deviceId == null) return;
        // A result for a lock with no pending record, such as a repeat after the record was
        // removed, emits nothing.
        LocksModel.LockInfo lock = getLockByDeviceId(deviceId);
        // State 0 is success and any other value is failure. Either way the record is removed, so
        // a later openLock for the same lock is tracked again.
        if (state == 0) {
            if (lock != null) {
                WritableMap map= Arguments.createMap();
                map.putInt("type",Constants.TYPE_OPEN_SUCCESS);
                map.putInt("lockId",lock.id);
                sendEvent(getReactApplicationContext(), "LockUpdateLockUI",map);
                deleteFromList(deviceId);
            }
        } else {
            if (lock != null) {
                WritableMap map=Arguments.createMap();
                map.putInt("type",Constants.TYPE_OPEN_FAILURE);
                map.putInt("lockId",lock.id);
                sendEvent(getReactApplicationContext(), "LockUpdateLockUI",map);
                deleteFromList(deviceId);
            }
        }

    }

    /**
     * This and the other empty callbacks do nothing; only onDeviceOpen and onScanEnd pass anything
     * on to JavaScript.
     */
    @Override
    public void onOpeningDevice(LocksModel lock) {

    }

    @Override
    public void onScanStart() {

    }

    @Override
    public void onScanEnd(List<LocksModel> m) {
        addLockToScanList(m);
    }

    @Override
    public void callBackLedevice(LEDevice device) {

    }

    @Override
    public void onConnectFailed(int result, final String willSleepTime) {

    }

    @Override
    public void onBindcard(int result) {
    }

    /**
     * Each type filter returns a new list holding the same LocksModel objects as userLocks. A
     * manager that attaches a reading therefore changes the object userLocks holds too.
     */
    private List<LocksModel> getBoltLocks() {
        List<LocksModel> locks = new ArrayList<>();
        for (LocksModel l : userLocks) {
            if (BOLT_LOCK_TYPE.equals(l.lock.lock_type)) locks.add(l);
        }
        return locks;
    }

    private List<LocksModel> getLingLingLocks() {
        List<LocksModel> locks = new ArrayList<>();
        for (LocksModel l : userLocks) {
            if (LINGLING_LOCK_TYPE.equals(l.lock.lock_type)) locks.add(l);
        }
        return locks;
    }

    /**
     * Keys line up by index with getLingLingLocks. They are the stored device_password values,
     * passed without PasswordUtils.decryptPassword, unlike the LiFang and bolt paths.
     */
    private String[] getLingLingLocksKeys() {
        List<LocksModel> locks = getLingLingLocks();
        String[] keys = new String[locks.size()];
        for (int i = 0; i < locks.size(); i++) {
            keys[i] = locks.get(i).lock.device_password;
        }
        return keys;
    }

    private String[] getLingLingLocksKeys(LocksModel.LockInfo lock) {
        return new String[]{lock.device_password};
    }

    private List<LocksModel> getDhLocks() {
        List<LocksModel> locks = new ArrayList<>();
        for (LocksModel l : userLocks) {
            if (DH_LOCK_TYPE1.equals(l.lock.lock_type) || DH_LOCK_TYPE2.equals(l.lock.lock_type)) locks.add(l);
        }
        return locks;
    }

    private List<LocksModel> getLiFangLocks() {
        List<LocksModel> locks = new ArrayList<>();
        for (LocksModel l : userLocks) {
            if (LIFANG_LOCK_TYPE.equals(l.lock.lock_type)) locks.add(l);
        }
        return locks;
    }

    /**
     * The matching key depends on the record's type: sn for LingLing and bolt, device_id for DH
     * and LiFang. A record of any other type never matches, which leaves the result null.
     */
    private LocksModel.LockInfo getLockByDeviceId(String deviceId) {
        if (openLocks != null && openLocks.size() > 0) {
            for (LocksModel.LockInfo l : openLocks) {
                if (LINGLING_LOCK_TYPE.equals(l.lock_type)) {
                    if (l.sn.equals(deviceId)) return l;
                } else if (DH_LOCK_TYPE1.equals(l.lock_type) || DH_LOCK_TYPE2.equals(l.lock_type)) {
                    if (l.device_id.equals(deviceId)) return l;
                } else if (LIFANG_LOCK_TYPE.equals(l.lock_type)) {
                    if (l.device_id.equals(deviceId)) return l;
                } else if (BOLT_LOCK_TYPE.equals(l.lock_type)) {
                    if (l.sn.equals(deviceId)) return l;
                }
            }
        }
        return null;
    }

    /**
     * Duplicates are found with the same per-type key, chosen by the existing record's type. For a
     * pending LingLing lock with sn "A", another lock with sn "A" is not added.
     */
    private void addLockToList(LocksModel.LockInfo lock) {
        for (LocksModel.LockInfo l : openLocks) {
            if (LINGLING_LOCK_TYPE.equals(l.lock_type)) {
                if (l.sn.equals(lock.sn)) return;
            } else if (DH_LOCK_TYPE1.equals(l.lock_type) || DH_LOCK_TYPE2.equals(l.lock_type)) {
                if (l.device_id.equals(lock.device_id)) return;
            } else if (LIFANG_LOCK_TYPE.equals(l.lock_type)) {
                if (l.device_id.equals(lock.device_id)) return;
            } else if (BOLT_LOCK_TYPE.equals(l.lock_type)) {
                if (l.sn.equals(lock.sn)) return;
            }
        }
        openLocks.add(lock);
    }

    /**
     * Holding scanLocks' monitor keeps the timer from reading halfway through a merge. A model
     * whose device_id is already present is skipped, so the first report of a lock in a scan keeps
     * its reading.
     */
    private void addLockToScanList(List<LocksModel> list) {
        synchronized (scanLocks) {
            for (LocksModel model : list) {
                boolean exists=false;
                for (LocksModel bean : scanLocks) {
                    if(bean.lock.device_id.equals(model.lock.device_id)){
                        exists=true;
                        break;
                    }
                }
                if(!exists){
                    scanLocks.add(model);
                }
            }
        }
    }

    /**
     * Returning right after remove ends the for-each loop, so its iterator never advances past the
     * change. Only the first matching record is removed.
     */
    private void deleteFromList(String deviceId) {
        if (openLocks != null && openLocks.size() > 0) {
            for (LocksModel.LockInfo l : openLocks) {
                if (LINGLING_LOCK_TYPE.equals(l.lock_type)) {
                    if (l.sn.equals(deviceId)) {
                        openLocks.remove(l);
                        return;
                    }
                } else if (DH_LOCK_TYPE1.equals(l.lock_type) || DH_LOCK_TYPE2.equals(l.lock_type)) {
                    if (l.device_id.equals(deviceId)) {
                        openLocks.remove(l);
                        return;
                    }
                } else if (LIFANG_LOCK_TYPE.equals(l.lock_type)) {
                    if (l.device_id.equals(deviceId)) {
                        openLocks.remove(l);
                        return;
                    }
                } else if (BOLT_LOCK_TYPE.equals(l.lock_type)) {
                    if (l.sn.equals(deviceId)) {
                        openLocks.remove(l);
                        return;
                    }
                }
            }
        }
    }
    /**
     * Copies every LockInfo field under the keys mapToLock reads, plus act_rssi and act_timestamp
     * cast to int from the attached reading, which must not be null.
     */
    private WritableMap lockToMap(LocksModel locksModel) {
        if (locksModel != null) {
            LocksModel.LockInfo lock = locksModel.lock;
            WritableMap map=Arguments.createMap();
            map.putInt("android_click_rssi",lock.android_click_rssi);
            map.putInt("android_rssi",lock.android_rssi);
            map.putString("area_id",lock.area_id);
            map.putString("building_info_id",lock.building_info_id);
            map.putInt("click_rssi",lock.click_rssi);
            map.putString("device_id",lock.device_id);
            map.putString("device_password",lock.device_password);
            map.putString("floor_info_id",lock.floor_info_id);
            map.putInt("id",lock.id);
            map.putBoolean("is_gate",lock.is_gate);
            map.putInt("location_id",lock.location_id);
            map.putString("lock_type",lock.lock_type);
            map.putString("name",lock.name);
            map.putBoolean("networking",lock.networking);
            map.putInt("rssi",lock.rssi);
            map.putString("serial",lock.serial);
            map.putString("serial_number",lock.serial_number);
            map.putString("sn",lock.sn);

            map.putInt("act_rssi", (int)locksModel.reading.rssi);
            map.putInt("act_timestamp", (int)locksModel.reading.timestamp);
            return map;
        }
        return null;
    }


    /**
     * Reads the keys lockToMap writes, except the act_ fields, and builds a LockInfo with no
     * reading; a null map gives null.
     */
    private LocksModel.LockInfo mapToLock(ReadableMap map){
        if(map!=null){
            LocksModel.LockInfo lock=new LocksModel.LockInfo();
            lock.android_click_rssi=map.getInt("android_click_rssi");
            lock.android_rssi=map.getInt("android_rssi");
            lock.area_id=map.getString("area_id");
            lock.building_info_id=map.getString("building_info_id");
            lock.click_rssi=map.getInt("click_rssi");
            lock.device_id=map.getString("device_id");
            lock.device_password=map.getString("device_password");
            lock.floor_info_id=map.getString("floor_info_id");
            lock.id=map.getInt("id");
            lock.is_gate=map.getBoolean("is_gate");
            lock.location_id=map.getInt("location_id");
            lock.lock_type=map.getString("lock_type");
            lock.name=map.getString("name");
            lock.networking=map.getBoolean("networking");
            lock.rssi=map.getInt("rssi");
            lock.serial=map.getString("serial");
            lock.serial_number=map.getString("serial_number");
            lock.sn=map.getString("sn");
            return lock;
        }
        return null;
    }

    /**
     * Turns adapter state broadcasts into LockUpdateBluetoothUI events. bluetooth is true only for
     * STATE_ON, so STATE_OFF and the turning-on and turning-off states all send false.
     */
    private class BluetoothStateBroadcastReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            String stateExtra = BluetoothAdapter.EXTRA_STATE;
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    boolean state = false;
                    // A missing extra reads as 0, which is not STATE_ON and so also reports false.
                    int stateInt = intent.getIntExtra(stateExtra, 0);
                    switch (stateInt) {
                        case BluetoothAdapter.STATE_OFF:
                            state = false;
                            break;
                        case BluetoothAdapter.STATE_ON:
                            state = true;
                            break;
                    }
                    WritableMap map= Arguments.createMap();
                    map.putBoolean("bluetooth",state);
                    sendEvent(getReactApplicationContext(),"LockUpdateBluetoothUI",map);
                    break;
                default:
                    break;
            }
        }
    }

    private void registerBluetoothReceiver() {
        // One receiver object is kept so unregisterBluetoothReceiver can remove the same instance
        // it registered.
        if (mReceive == null) mReceive = new BluetoothStateBroadcastReceive();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
        filter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
        getCurrentActivity().registerReceiver(mReceive, filter);
    }

    private void unregisterBluetoothReceiver() {
        if (mReceive != null) {
            // Clearing mReceive makes a second call do nothing instead of unregistering twice.
            getCurrentActivity().unregisterReceiver(mReceive);
            mReceive = null;
        }
    }
}
