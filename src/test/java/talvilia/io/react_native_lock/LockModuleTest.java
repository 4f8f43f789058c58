/*
 * Runs LockModule against simulated Bluetooth radios for four kinds of lock, built by dh, lifang,
 * lingling and bolt, and checks the events it sends to JavaScript. setUp turns Bluetooth and GPS
 * on, binds the module to a real BleService instance, gives it the four locks and binds the
 * service. Tests then advertise devices, serve GATT connections and answer writes through Radio.
 * They wait on event lines that the listener flattens into text, and every test ends with
 * closeLocks.
 */
package talvilia.io.react_native_lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothStatusCodes;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.dh.bluelock.pub.BlueLockPub;
import com.dh.bluelock.util.BlueLockCodec;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.talvelio.api.lling.bluetooth.BLE.BLEAdmin;
import com.talvelio.api.lling.bluetooth.BleConnector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;


import cn.com.reformer.rfBleService.BleService;
import testsupport.AppProcess;
import testsupport.Locks;
import testsupport.QrCodes;
import testsupport.Radio;

@RunWith(RobolectricTestRunner.class)
public class LockModuleTest {
    private static final String DH_ADDRESS = "AA:BB:CC:00:00:21";
    /** A second DH device with the same lock id. */
    private static final String DH_TWIN_ADDRESS = "AA:BB:CC:00:00:25";
    private static final String LIFANG_ADDRESS = "AA:BB:CC:00:00:22";
    private static final String LINGLING_ADDRESS = "AA:BB:CC:00:00:23";
    private static final String BOLT_ADDRESS = "AA:BB:CC:00:00:24";
    /**
     * Nine bytes written as 18 hex digits; lifangAdvert copies them into the advert so that the
     * LiFang scan can match lock 2, whose id field is this value.
     */
    private static final String LIFANG_ID = "0102030405060708A9";
    private static final UUID BOLT_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    /**
     * Taken from BoltScanManager so that the served characteristic is the one the module writes
     * to; the service UUID is a fixed literal.
     */
    private static final UUID BOLT_CHARACTERISTIC = UUID.fromString(BoltScanManager.CHARACTERISTIC_UUID);

    /**
     * A copy-on-write list lets the listener add lines while waitFor iterates the list from the
     * test thread.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Application app;
    private Activity activity;
    private ReactApplicationContext context;
    private LockModule module;

    /**
     * Lock 1, of type bluetooth; its id 12345678 is the part of the name 0A12345678Gate that both
     * DH devices advertise.
     */
    private JavaOnlyMap dh() {
        return Locks.lock(1, "bluetooth", "12345678", "9ABCDEF0", "", "");
    }

    private JavaOnlyMap lifang() {
        return Locks.lock(2, "lifang", LIFANG_ID, "pw", "", "");
    }

    private JavaOnlyMap lingling() {
        return Locks.lock(3, "lingling", "L3", "3:3:AB0000000100:LL01:s1", "LL01", "LL01");
    }

    /**
     * The bolt's fifth field is its device address, and that address is what the scan event shows
     * as its sn.
     */
    private JavaOnlyMap bolt() {
        return Locks.lock(4, "talvilia_bolt", "BOLT01", "1234", BOLT_ADDRESS, "");
    }

    @Before
    public void setUp() throws Exception {
        AppProcess.restart();
        app = RuntimeEnvironment.getApplication();
        Radio.bluetoothOn();
        // GPS is also turned on, because scanLocks with the GPS provider off only shows a toast,
        // as scanLocksWithNoneInRangeOrGpsOff checks.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BleService service = Robolectric.buildService(BleService.class).create().get();
        // Registers the real service's binder under its component, so the module's bindService
        // connects to this BleService instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), service.onBind(null));

        context = new ReactApplicationContext(app);
        context.setEventListener(new ReactContext.EventListener() {
            @Override
            public void onEvent(String eventName, Object data) {
                JavaOnlyMap map = (JavaOnlyMap) data;
                // Each line holds the event name, then the type (or the bluetooth flag when there
                // is no type), then lockId, then one id:sn@act_rssi entry per lock. For example,
                // LockUpdateLockUI 1 2:@-55 is lock 2 with no sn at RSSI -55.
                String line = eventName + " " + (map.get("type") != null ? map.get("type") : map.get("bluetooth"));
                if (map.get("lockId") != null) {
                    line += " " + map.get("lockId");
                }
                if (map.get("data") != null) {
                    JavaOnlyArray locks = (JavaOnlyArray) map.get("data");
                    for (int i = 0; i < locks.size(); i++) {
                        JavaOnlyMap l = (JavaOnlyMap) locks.get(i);
                        line += " " + l.get("id") + ":" + l.get("sn") + "@" + l.get("act_rssi");
                    }
                }
                events.add(line);
            }
        });
        context.setCatalystInstanceActive(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The current activity is where openBluetooehSetting starts the settings screen that the
        // bluetooth test reads back.
        context.setCurrentActivity(activity);
        module = (LockModule) new LockPackage().createNativeModules(context).get(0);
        module.initialize();
        // Each lock is wrapped under the key lock, and the same four locks serve every test.
        module.setLocks(JavaOnlyArray.from(Arrays.asList(JavaOnlyMap.of("lock", dh()), JavaOnlyMap.of("lock", lifang()),
                JavaOnlyMap.of("lock", lingling()), JavaOnlyMap.of("lock", bolt()))), "1");
        module.bindService();
        // A short idle lets the service binding and any posted work finish before the test body
        // runs.
        Radio.idle(10);
    }

    @After
    public void tearDown() {
        // Runs after every test; the bluetooth test shows that closeLocks stops a pending scan
        // from reporting.
        module.closeLocks();
    }

    /**
     * Polls through Radio.until until the exact flattened line is in the list.
     */
    private void waitFor(final String event) {
        Radio.until(new Radio.Condition() {
            public boolean met() { return events.contains(event); }
        });
    }

    /**
     * Eleven bytes: 0x0A in byte 0, byte 1 left zero, and the nine ID bytes in bytes 2 to 10.
     */
    private static byte[] lifangAdvert() {
        byte[] data = new byte[11];
        data[0] = 0x0A;
        System.arraycopy(BlueLockCodec.hexToBytes(LIFANG_ID), 0, data, 2, 9);
        return data;
    }

    /** scanLocks with the user's four locks advertising; the DH, bolt and LingLing scans end after 2 s. */
    private void scanWithLocksInRange() {
        // The LiFang advert starts before scanLocks and the others start just after; all of them
        // are in range when the 2.1 s idle ends.
        Radio.advertise(LIFANG_ADDRESS, "LiFang", lifangAdvert(), -55);
        module.scanLocks();
        Radio.advertise(DH_ADDRESS, "0A12345678Gate", null, -48);
        Radio.advertise(DH_TWIN_ADDRESS, "0A12345678Gate", null, -70);
        Radio.advertise(BOLT_ADDRESS, "BOLT01", null, -60);
        Radio.advertise(LINGLING_ADDRESS, "LL01", null, -50);
        Radio.idle(2100);
    }

    @Test
    public void scanLocksReportsTheUsersLocksInRange() throws Exception {
        scanWithLocksInRange();
        // Type 1 with all four locks: the DH entry shows the first device's -48 rather than the
        // twin's -70, and only the bolt and LingLing entries carry an sn.
        waitFor("LockUpdateLockUI 1 2:@-55 4:" + BOLT_ADDRESS + "@-60 3:LL01@-50 1:@-48");

        // The LiFang lock, silent since, has left range.
        Thread.sleep(BleService.RfBleKey.IN_RANGE_MS + 100);
        // Only the DH device is advertised again, so the second scan reports lock 1 alone.
        module.scanLocks();
        Radio.advertise(DH_ADDRESS, "0A12345678Gate", null, -48);
        Radio.idle(2100);
        waitFor("LockUpdateLockUI 1 1:@-48");

        // A user with no LingLing lock: no LingLing scan, and the event still comes.
        events.clear();
        // This second module is never initialized and shares the same context and listener, so its
        // event lands in the same cleared list.
        LockModule noLingLing = (LockModule) new LockPackage().createNativeModules(context).get(0);
        noLingLing.setLocks(JavaOnlyArray.from(Arrays.asList(JavaOnlyMap.of("lock", dh()))), "1");
        noLingLing.bindService();
        noLingLing.scanLocks();
        assertFalse(BLEAdmin.isScanning.get());
        Radio.advertise(DH_ADDRESS, "0A12345678Gate", null, -48);
        Radio.idle(2100);
        waitFor("LockUpdateLockUI 1 1:@-48");
    }

    @Test
    public void scanLocksWithNoneInRangeOrGpsOff() {
        module.scanLocks();
        Radio.idle(2100);
        // With nothing advertising, the event has type 0 and no lock entries.
        waitFor("LockUpdateLockUI 0");

        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        module.scanLocks();
        // The toast is read without idling the looper, so scanLocks must show it before returning.
        assertEquals("GPS permission is required for bluetooth", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openLockForEachTypeEmitsTheResult() throws Exception {
        scanWithLocksInRange();
        // Each open tries both devices with the lock's id: the first refuses, then the twin opens, then refuses.
        List<BluetoothGatt> dh = Radio.serve(DH_ADDRESS, BlueLockPub.SERVICE_UUID, BlueLockPub.CHARACTERISTIC_UUID);
        List<BluetoothGatt> twin = Radio.serve(DH_TWIN_ADDRESS, BlueLockPub.SERVICE_UUID, BlueLockPub.CHARACTERISTIC_UUID);
        // On the first pass the twin answers 00 and the lock opens; on the second pass it answers
        // 01. Lock 1 therefore gets both type 3, after the open, and type 4, after the refusal.
        for (String answer : new String[]{"00", "01"}) {
            module.openLock(dh());
            Radio.answer(dh, BlueLockPub.SERVICE_UUID, BlueLockPub.CHARACTERISTIC_UUID, Locks.dhReply("12345678", "01"));
            Radio.answer(twin, BlueLockPub.SERVICE_UUID, BlueLockPub.CHARACTERISTIC_UUID, Locks.dhReply("12345678", answer));
        }
        // The failure line comes last, so once it arrives the success line must already be in the
        // list.
        waitFor("LockUpdateLockUI 4 1");
        assertTrue(events.contains("LockUpdateLockUI 3 1"));

        List<BluetoothGatt> lifang = Radio.serve(LIFANG_ADDRESS, BleService.RfBleKey.SERVICE_UUID, BleService.RfBleKey.CHARACTERISTIC_UUID);
        module.openLock(lifang());
        Radio.answer(lifang, BleService.RfBleKey.SERVICE_UUID, BleService.RfBleKey.CHARACTERISTIC_UUID, new byte[]{0});
        // The LiFang write is one leading byte followed by the password from lifang(); a reply
        // byte of 0 opens the lock and 1 makes the open fail.
        assertEquals("pw", new String(Radio.written(lifang.get(0))).substring(1));
        module.openLock(lifang());
        Radio.answer(lifang, BleService.RfBleKey.SERVICE_UUID, BleService.RfBleKey.CHARACTERISTIC_UUID, new byte[]{1});
        waitFor("LockUpdateLockUI 4 2");
        assertTrue(events.contains("LockUpdateLockUI 3 2"));

        List<BluetoothGatt> bolt = Radio.serve(BOLT_ADDRESS, BOLT_SERVICE, BOLT_CHARACTERISTIC);
        module.openLock(bolt());
        Radio.answer(bolt, BOLT_SERVICE, BOLT_CHARACTERISTIC, "Opened".getBytes());
        // The bolt command carries zero bytes, which are stripped here before comparing it with
        // the quoted Opendoor text and the password.
        assertEquals("\"Opendoor\"=\"1234\"", new String(Radio.written(bolt.get(0))).replace("\0", ""));
        module.openLock(bolt());
        Radio.answer(bolt, BOLT_SERVICE, BOLT_CHARACTERISTIC, "ErrorPasscode".getBytes());
        waitFor("LockUpdateLockUI 4 4");
        assertTrue(events.contains("LockUpdateLockUI 3 4"));
        // After the refused open, the bolt's GATT connection is closed.
        assertTrue(shadowOf(bolt.get(0)).isClosed());

        final List<BluetoothGatt> lingling = Radio.serve(LINGLING_ADDRESS, BleConnector.SERVICE_UUID, BleConnector.CHARACTERISTIC_UUID);
        // Each LingLing open scans first. The test waits for the scan flag, advertises the lock,
        // waits for a new GATT connection and then answers 0 to open, then 1 to refuse.
        for (int answer = 0; answer < 2; answer++) {
            final int connections = lingling.size();
            module.openLock(lingling());
            Radio.until(new Radio.Condition() {
                public boolean met() { return BLEAdmin.isScanning.get(); }
            });
            Radio.advertise(LINGLING_ADDRESS, "LL01", null, -50);
            Radio.until(new Radio.Condition() {
                public boolean met() { return lingling.size() > connections; }
            });
            Radio.answer(lingling, BleConnector.SERVICE_UUID, BleConnector.CHARACTERISTIC_UUID, new byte[]{(byte) answer});
        }
        waitFor("LockUpdateLockUI 4 3");
        assertTrue(events.contains("LockUpdateLockUI 3 3"));
    }

    @Test
    public void aLongBoltPasswordReachesTheLockOneWriteAtATime() {
        List<BluetoothGatt> bolt = Radio.serve(BOLT_ADDRESS, BOLT_SERVICE, BOLT_CHARACTERISTIC);
        // An eight-digit password; the wrapper below records each written chunk before passing the
        // callback on.
        module.openLock(Locks.lock(4, "talvilia_bolt", "BOLT01", "12345678", BOLT_ADDRESS, ""));
        BluetoothGatt gatt = bolt.get(0);
        final StringBuilder received = new StringBuilder();
        final BluetoothGattCallback phone = shadowOf(gatt).getGattCallback();
        // The lock refuses a write until it has reported the one before.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) { phone.onConnectionStateChange(g, status, state); }
            public void onServicesDiscovered(BluetoothGatt g, int status) { phone.onServicesDiscovered(g, status); }
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) { phone.onCharacteristicChanged(g, c); }
            public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic c, final int status) {
                received.append(c.getStringValue(0));
                // Between a write's callback and the posted task that forwards it, the next write
                // returns busy. A chunk sent before the module has seen the callback would
                // therefore be rejected.
                shadowOf(g).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        shadowOf(g).setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
                        phone.onCharacteristicWrite(g, c, status);
                    }
                });
            }
        });
        Radio.answer(bolt, BOLT_SERVICE, BOLT_CHARACTERISTIC, "Opened".getBytes());
        // The recorded chunks joined together must equal the whole command, with no part lost to a
        // busy write and none repeated.
        assertEquals("\"Opendoor\"=\"12345678\"", received.toString());
        waitFor("LockUpdateLockUI 3 4");
        // Unbinding closes the bolt's GATT connection.
        module.unBindService();
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void aDhLockNotFoundInTheScanFails() throws Exception {
        // No scan has run, so no DH device is known and the open ends in type 4 for lock 1.
        module.openLock(dh());
        waitFor("LockUpdateLockUI 4 1");
    }

    @Test
    public void bluetoothStateSettingsAndUnbinding() throws Exception {
        final List<Object> answers = new ArrayList<>();
        Callback callback = new Callback() {
            public void invoke(Object... args) { answers.add(args[0]); }
        };
        module.bluetoothIsOpen(callback);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        Radio.idle(10);
        shadowOf(Radio.adapter()).setEnabled(false);
        module.bluetoothIsOpen(callback);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        Radio.idle(10);
        // Both the answers and the bluetooth events must hold false then true, matching the off
        // and on broadcasts in that order; the adapter is disabled between them.
        assertEquals(Arrays.asList((Object) false, true), answers);
        assertEquals(Arrays.asList("LockUpdateBluetoothUI false", "LockUpdateBluetoothUI true"), events);

        // Opens the system Bluetooth settings screen from the current activity.
        module.openBluetooehSetting();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // closeLocks is called right after scanLocks. After idling past the scan time and a
        // further 2.6 s of real time, no lock event has joined the two bluetooth events.
        module.scanLocks();
        module.closeLocks();
        Radio.idle(2100);
        Thread.sleep(2600);
        assertEquals(2, events.size());

        // Unbinding releases one service connection, and after that a state broadcast no longer
        // produces an event.
        module.unBindService();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        Radio.idle(10);
        assertEquals(2, events.size());
    }

    @Test
    public void getQrCodeMakesADoorControlCode() {
        // The arguments are user 1, the LingLing key string that lingling() uses, and 2.
        String code = LLingScanManager.getInstance().getQrCode(app, "1", Arrays.asList("3:3:AB0000000100:LL01:s1"), 2);
        // Besides the fixed tail, the clear text from QrCodes.clearText holds the key's
        // AB0000000100 field at characters 2 to 13 and the argument 2 as 02 at characters 24 to
        // 25.
        assertTrue(code, code.endsWith("123456AA"));
        String clear = QrCodes.clearText(code);
        assertEquals("AB0000000100", clear.substring(2, 14));
        assertEquals("02", clear.substring(24, 26));
    }
}
