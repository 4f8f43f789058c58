/*
 * Drives the LingLing SDK through one handler. It opens a door by a Bluetooth key, served by a
 * GATT lock named LL01, and then by a Wi-Fi key, answered by a DoorGateway. Two device scans and a
 * status check follow. Each key is version:type:serial:device number:secret, and the advertised
 * name and the gateway's requests use the key's device number and secret. One listener reports
 * both opens.
 */
package examples;

import android.bluetooth.BluetoothGatt;

import com.talvelio.api.lling.LLingOpenDoorConfig;
import com.talvelio.api.lling.LLingOpenDoorHandler;
import com.talvelio.api.lling.LLingOpenDoorStateListener;
import com.talvelio.api.lling.ScanDeviceStateListener;
import com.talvelio.api.lling.bluetooth.BleConnector;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import testsupport.DoorGateway;
import testsupport.Radio;

/** The LingLing SDK's caller opens a door over BLE, one over Wi-Fi, then scans. */
public class LLingSdkExample extends ExampleBase {
    private static final String BLE_KEY = "3:3:AB0000000100:LL01:s1";
    private static final String WIFI_KEY = "3:1:AB0000000200:LL02:s2";

    @Test
    public void run() throws Exception {
        print("== LingLing SDK");
        Radio.bluetoothOn();
        DoorGateway gateway = new DoorGateway(RuntimeEnvironment.getApplication());
        // The gateway's replies to the Wi-Fi key's open request and to a search for its device
        // number.
        gateway.answers.put("OPEN LL02 s2", "OK");
        gateway.answers.put("FIND LL02", "-66");
        LLingOpenDoorHandler handler = LLingOpenDoorHandler.getSingle(RuntimeEnvironment.getApplication());
        LLingOpenDoorStateListener listener = new LLingOpenDoorStateListener() {
            public void onRunning() { print("onRunning"); }
            public void onConnectting(String key, String number, int type) { print("onConnectting " + number + " type=" + type); }
            public void onFoundDevice(String key, String number, int type) { print("onFoundDevice " + number + " type=" + type); }
            public void onOpenFaild(int code, int type, String key, String number, String message) { print("onOpenFaild code=" + code + " " + number + " type=" + type); }
            public void onOpenSuccess(String key, String number, int type) { print("onOpenSuccess " + number + " type=" + type); }
        };

        List<BluetoothGatt> connections = Radio.serve("AA:BB:CC:00:00:11", BleConnector.SERVICE_UUID, BleConnector.CHARACTERISTIC_UUID);
        handler.doOpenDoor(new LLingOpenDoorConfig(1, new String[]{BLE_KEY}), listener);
        // Waits until an LE scan callback is registered on the adapter, so LL01 is advertised
        // while the SDK is scanning.
        Radio.until(new Radio.Condition() {
            public boolean met() { return bleScanRunning(); }
        });
        Radio.advertise("AA:BB:CC:00:00:11", "LL01", null, -50);
        Radio.connect(connections.get(0));
        // The single zero byte is what the lock notifies back in answer to the open.
        Radio.notify(connections.get(0), BleConnector.SERVICE_UUID, BleConnector.CHARACTERISTIC_UUID, new byte[]{0});

        handler.doOpenDoor(new LLingOpenDoorConfig(2, new String[]{WIFI_KEY}), listener);
        // Gives the Wi-Fi open half a second before the scans start.
        Thread.sleep(500);

        ScanDeviceStateListener scan = new ScanDeviceStateListener() {
            public void onFoundDevice(String key, String number, int rssi, int type) { print("scan onFoundDevice " + number + " rssi=" + rssi + " type=" + type); }
            public void onScanFaild(int code, int type, String device, String number, String message) { print("scan onScanFaild " + code); }
            public void onScanComplete(int count) { print("scan onScanComplete " + count); }
        };
        // The first scan lists both keys and runs for 2000 ms, during which LL01 is advertised
        // again, now at -58.
        handler.scanDevices(2000, new LLingOpenDoorConfig(10, new String[]{BLE_KEY, WIFI_KEY}), scan);
        Radio.advertise("AA:BB:CC:00:00:11", "LL01", null, -58);
        Radio.idle(2000);
        // A second scan over the same keys, with no advert sent. The sleep then leaves it time
        // before checkStatus is printed.
        handler.scanDevices(2000, new LLingOpenDoorConfig(11, new String[]{BLE_KEY, WIFI_KEY}), scan);
        Thread.sleep(500);
        print("checkStatus " + handler.checkStatus());
        gateway.close();
    }

    private static boolean bleScanRunning() {
        return !org.robolectric.Shadows.shadowOf(Radio.adapter()).getLeScanCallbacks().isEmpty();
    }
}
