/*
 * Loads the lock module the way React Native does and runs it against one lock of each kind: DH,
 * LiFang, LingLing and the bolt. JS's part is played by calls on the module: setLocks, a scan,
 * then openLock for each lock. Each lock is served over GATT just before its open and answered
 * through Radio.answer. LiFang's Bluetooth service is bound through Robolectric, and Bluetooth and
 * GPS location are switched on first.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Context;
import android.location.LocationManager;

import com.dh.bluelock.pub.BlueLockPub;
import com.dh.bluelock.util.BlueLockCodec;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.talvelio.api.lling.bluetooth.BLE.BLEAdmin;
import com.talvelio.api.lling.bluetooth.BleConnector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import cn.com.reformer.rfBleService.BleService;
import talvilia.io.react_native_lock.BoltScanManager;
import talvilia.io.react_native_lock.LockModule;
import talvilia.io.react_native_lock.LockPackage;
import testsupport.Locks;
import testsupport.Radio;

/** React Native loads the lock module; JS sets the user's locks, scans, then opens one lock of each type. */
public class LockModuleExample extends ExampleBase {
    private static final UUID BOLT_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID BOLT_CHARACTERISTIC = UUID.fromString(BoltScanManager.CHARACTERISTIC_UUID);

    @Test
    public void run() throws Exception {
        print("== Lock module (RNLockBridageManager)");
        Radio.bluetoothOn();
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Android binds LiFang's service when the module asks for it.
        BleService service = Robolectric.buildService(BleService.class).create().get();
        // Hands back the service's binder whenever the app binds BleService, so the module's
        // bindService reaches this instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BleService.class), service.onBind(null));
        ReactApplicationContext context = reactHost();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        context.setCurrentActivity(activity);
        LockModule module = (LockModule) new LockPackage().createNativeModules(context).get(0);
        module.initialize();

        // The third argument of each lock appears again in its advert: the DH name contains
        // 12345678, LiFang's advert bytes hold its hex id, and the bolt advertises BOLT01.
        JavaOnlyMap dh = Locks.lock(1, "bluetooth", "12345678", "9ABCDEF0", "", "");
        JavaOnlyMap lifang = Locks.lock(2, "lifang", "0102030405060708A9", "pw", "", "");
        JavaOnlyMap lingling = Locks.lock(3, "lingling", "L3", "3:3:AB0000000100:LL01:s1", "LL01", "LL01");
        JavaOnlyMap bolt = Locks.lock(4, "talvilia_bolt", "BOLT01", "1234", "AA:BB:CC:00:00:24", "");
        module.setLocks(JavaOnlyArray.from(Arrays.asList(JavaOnlyMap.of("lock", dh), JavaOnlyMap.of("lock", lifang),
                JavaOnlyMap.of("lock", lingling), JavaOnlyMap.of("lock", bolt))), "1");
        module.bindService();
        // Idles 10 ms after bindService before asking whether Bluetooth is on.
        Radio.idle(10);
        module.bluetoothIsOpen(callback("bluetoothIsOpen"));

        // LiFang's advert is 11 bytes, with the 9-byte id copied in at offset 2, so bytes 0 and 1
        // stay zero.
        byte[] lifangAdvert = new byte[11];
        System.arraycopy(BlueLockCodec.hexToBytes("0102030405060708A9"), 0, lifangAdvert, 2, 9);
        Radio.advertise("AA:BB:CC:00:00:22", "LiFang", lifangAdvert, -55);
        // The LiFang advert goes out before the scan starts and the other three after it.
        module.scanLocks();
        Radio.advertise("AA:BB:CC:00:00:21", "0A12345678Gate", null, -48);
        Radio.advertise("AA:BB:CC:00:00:24", "BOLT01", null, -60);
        Radio.advertise("AA:BB:CC:00:00:23", "LL01", null, -50);
        // Lets 2100 ms of scanning pass, then waits 2.7 s more in real time before the opens.
        Radio.idle(2100);
        Thread.sleep(2700);

        List<BluetoothGatt> dhLock = Radio.serve("AA:BB:CC:00:00:21", BlueLockPub.SERVICE_UUID, BlueLockPub.CHARACTERISTIC_UUID);
        module.openLock(dh);
        Radio.answer(dhLock, BlueLockPub.SERVICE_UUID, BlueLockPub.CHARACTERISTIC_UUID, Locks.dhReply("12345678", "00"));

        List<BluetoothGatt> lifangLock = Radio.serve("AA:BB:CC:00:00:22", BleService.RfBleKey.SERVICE_UUID, BleService.RfBleKey.CHARACTERISTIC_UUID);
        module.openLock(lifang);
        Radio.answer(lifangLock, BleService.RfBleKey.SERVICE_UUID, BleService.RfBleKey.CHARACTERISTIC_UUID, new byte[]{0});

        final List<BluetoothGatt> linglingLock = Radio.serve("AA:BB:CC:00:00:23", BleConnector.SERVICE_UUID, BleConnector.CHARACTERISTIC_UUID);
        module.openLock(lingling);
        // Waits for BLEAdmin's scanning flag so that LL01 is advertised while that scan is
        // running.
        Radio.until(new Radio.Condition() {
            public boolean met() { return BLEAdmin.isScanning.get(); }
        });
        Radio.advertise("AA:BB:CC:00:00:23", "LL01", null, -50);
        Radio.answer(linglingLock, BleConnector.SERVICE_UUID, BleConnector.CHARACTERISTIC_UUID, new byte[]{0});
        Radio.idle(10);

        List<BluetoothGatt> boltLock = Radio.serve("AA:BB:CC:00:00:24", BOLT_SERVICE, BOLT_CHARACTERISTIC);
        module.openLock(bolt);
        // The bolt lock answers with the text ErrorPasscode rather than a single status byte.
        Radio.answer(boltLock, BOLT_SERVICE, BOLT_CHARACTERISTIC, "ErrorPasscode".getBytes());

        // Closes the locks and unbinds LiFang's service at the end.
        module.closeLocks();
        module.unBindService();
    }
}
