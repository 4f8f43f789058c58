/*
 * Drives Robolectric's Bluetooth shadows so tests can play lock devices on the air. bluetoothOn
 * makes the phone report LE and an enabled adapter. advertise builds a raw advertising record and
 * hands it directly to every registered scan callback. serve installs an interceptor so each later
 * connection to an address exposes one characteristic and is recorded. connect, notify and answer
 * then play the lock's side, each running the main looper afterwards so work posted there happens;
 * until polls for results that come from other threads.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Plays the lock devices on the air through Robolectric's Bluetooth shadows. */
public final class Radio {
    private Radio() {
    }

    public static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /** A phone with Bluetooth LE, switched on. */
    public static void bluetoothOn() {
        // Code that checks hasSystemFeature for Bluetooth LE sees true only after this.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter()).setEnabled(true);
    }

    /** The advertising record: the name, then any manufacturer data. */
    public static byte[] record(String name, byte[] data) {
        // Builds advertising structures, each a length byte counting type plus payload. For name
        // "L1" and data {1,2,3} the result is 9 bytes: 3, 0x09, 'L', '1', 4, 0xFF, 1, 2, 3.
        byte[] n = name.getBytes();
        // The extra 2 bytes are the second structure's length and type; with null data only the
        // name structure is written.
        int dataLength = data == null ? 0 : data.length + 2;
        byte[] out = new byte[n.length + 2 + dataLength];
        out[0] = (byte) (n.length + 1);
        out[1] = 0x09;
        System.arraycopy(n, 0, out, 2, n.length);
        if (data != null) {
            out[n.length + 2] = (byte) (data.length + 1);
            out[n.length + 3] = (byte) 0xFF;
            // ScanRecord reads the first two bytes after 0xFF as the manufacturer id, so data must
            // start with that id and only the bytes after it appear as manufacturer data.
            System.arraycopy(data, 0, out, n.length + 4, data.length);
        }
        return out;
    }

    public static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = adapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** A device in range answers every running scan, new-style and legacy, once. */
    public static void advertise(String address, String name, byte[] data, int rssi) {
        BluetoothDevice device = device(address, name);
        byte[] bytes = record(name, data);
        // Callback type 1 is ScanSettings.CALLBACK_TYPE_ALL_MATCHES; the timestamp is unused here
        // and set to 0.
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(bytes), rssi, 0L);
        if (adapter().getBluetoothLeScanner() != null) {
            // Callbacks run at once on the calling thread, one result per call; a device heard
            // twice needs two advertise calls.
            for (ScanCallback callback : shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks()) {
                callback.onScanResult(1, result);
            }
        }
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter()).getLeScanCallbacks()) {
            // Legacy startLeScan listeners get the raw record bytes instead of a parsed
            // ScanRecord.
            callback.onLeScan(device, rssi, bytes);
        }
    }

    /**
     * A lock at this address that offers one writable, notifying characteristic, and says each
     * connection it gets.
     */
    public static List<BluetoothGatt> serve(String address, UUID service, UUID characteristic) {
        final BluetoothGattService gattService = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The characteristic can be written, read and notified, matching what an open-door
        // exchange needs.
        final BluetoothGattCharacteristic gattCharacteristic = new BluetoothGattCharacteristic(characteristic,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_READ
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
        gattService.addCharacteristic(gattCharacteristic);
        final List<BluetoothGatt> connections = new ArrayList<>();
        // The interceptor fires for connections made after this call, so serve must precede the
        // connectGatt under test.
        shadowOf(adapter().getRemoteDevice(address)).setGattConnectionInterceptor(
                new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
                    @Override
                    public void onNewGattConnection(BluetoothGatt gatt) {
                        // Makes the service found by discoverServices and lets the phone enable
                        // notifications on the characteristic.
                        shadowOf(gatt).addDiscoverableService(gattService);
                        shadowOf(gatt).allowCharacteristicNotification(gattCharacteristic);
                        connections.add(gatt);
                    }
                });
        // Empty when returned; it fills as the code under test connects, so read it only after
        // that.
        return connections;
    }

    /** The lock accepts the connection; the phone's side of the exchange then runs. */
    public static void connect(BluetoothGatt gatt) {
        // Reports the link as connected to the phone's callback, then runs 300 ms of main-looper
        // time so follow-up steps such as service discovery complete.
        shadowOf(gatt).notifyConnection(gatt.getDevice().getAddress());
        idle(300);
    }

    /** The lock notifies bytes on its characteristic. */
    public static void notify(BluetoothGatt gatt, UUID service, UUID characteristic, byte[] value) {
        // Needs a gatt from serve, since only it carries this service and characteristic.
        BluetoothGattCharacteristic c = gatt.getService(service).getCharacteristic(characteristic);
        c.setValue(value);
        // Delivered directly on the test thread, as if the lock had notified.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
        idle(100);
    }

    /** The lock of the latest connection accepts it, then notifies its answer. */
    public static void answer(List<BluetoothGatt> connections, UUID service, UUID characteristic, byte[] value) {
        // Uses the latest connection, since a retry opens a new one; the list must not be empty.
        BluetoothGatt gatt = connections.get(connections.size() - 1);
        connect(gatt);
        notify(gatt, service, characteristic, value);
    }

    public static byte[] written(BluetoothGatt gatt) {
        // Only the most recent write is kept, so read it before the next write.
        return shadowOf(gatt).getLatestWrittenBytes();
    }

    public static boolean connected(BluetoothGatt gatt) {
        return shadowOf(gatt).isConnected();
    }

    public static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every task that becomes due.
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    public interface Condition {
        boolean met();
    }

    /** Runs the main looper, and waits for other threads, until the condition holds (5 s at most). */
    public static void until(Condition condition) {
        // The deadline is wall-clock time, not looper time, so background threads get a real 5
        // seconds.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // Runs tasks already due on the main looper; the sleep below lets other threads, such
            // as a socket reply, make progress.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
