/*
 * Resets process-wide static state so each test starts as a fresh app process would. restart walks
 * a fixed list of classes and, by reflection, sets to null every static, non-final field whose
 * declared type is exactly its own class. It then clears the scanning flag of BLEAdmin separately.
 * Call it before each test, before the code under test touches any listed class.
 */
package testsupport;

import com.dh.bluelock.advertiser.BleAdvertiser;
import com.dh.bluelock.pub.BlueLockPub;
import com.dh.bluelock.scan.BluetoothScanner;
import com.talvelio.api.cache.UsageCounter;
import com.talvelio.api.lling.LLingOpenDoorHandler;
import com.talvelio.api.lling.OpenDoorManager;
import com.talvelio.api.lling.ScanDeviceManager;
import com.talvelio.api.lling.bluetooth.BLE.BLEAdmin;
import com.talvelio.api.lling.bluetooth.BLE.ScanDeviceForBluetoothHelper;
import com.talvelio.api.lling.bluetooth.BleConnector;
import com.talvelio.api.lling.wifi.WifiConnector;
import com.talvelio.api.lling.wifi.WifiHelper;
import com.talvelio.api.lling.wifi.WifiScanner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import talvilia.io.react_native_lock.BlueLockScanManager;
import talvilia.io.react_native_lock.BoltScanManager;
import talvilia.io.react_native_lock.LLingScanManager;
import talvilia.io.react_native_lock.LiFangScanManager;

/** Each test runs as a new app process would: the process-wide singletons start empty. */
public final class AppProcess {
    /**
     * The classes whose self-typed static fields restart clears. A class with such a holder that
     * is missing here keeps its instance from one test into the next.
     */
    private static final Class<?>[] SINGLETONS = {BlueLockPub.class, BluetoothScanner.class, BleAdvertiser.class,
            LLingOpenDoorHandler.class, OpenDoorManager.class, ScanDeviceManager.class, BleConnector.class, WifiConnector.class,
            WifiScanner.class, WifiHelper.class, ScanDeviceForBluetoothHelper.class, BLEAdmin.class, UsageCounter.class,
            BlueLockScanManager.class, LiFangScanManager.class, BoltScanManager.class, LLingScanManager.class};

    private AppProcess() {
    }

    public static void restart() {
        try {
            for (Class<?> c : SINGLETONS) {
                for (Field f : c.getDeclaredFields()) {
                    // Static finals are skipped because Field.set rejects them even after
                    // setAccessible. The exact type check means a holder declared as a supertype
                    // or interface is not matched and keeps its value.
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // Wraps the checked reflection failure so callers of restart need no throws clause.
            throw new IllegalStateException(e);
        }
        // isScanning is not a self-typed field, so the loop leaves it alone; a scan left running
        // by an earlier test would otherwise still count as running.
        BLEAdmin.isScanning.set(false);
    }
}
