/*
 * Scans with the DH SDK, keeps the device its scan reports, then opens that device. For the open,
 * the SDK connects over GATT and writes its open packet, which this prints. The lock then notifies
 * a reply frame, which the SDK turns into openCloseDeviceCallBack. The scan and the open share one
 * BlueLockPub instance and its single result callback.
 */
package examples;

import android.bluetooth.BluetoothGatt;

import com.dh.bluelock.imp.BlueLockPubCallBackBase;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.pub.BlueLockPub;
import com.dh.bluelock.util.BlueLockCodec;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import testsupport.Locks;
import testsupport.Radio;

/** The DH SDK's caller scans for a lock and opens it; the lock is played on the radio. */
public class DhSdkExample extends ExampleBase {
    private static final String ADDRESS = "AA:BB:CC:00:00:01";
    /**
     * Set by scanDeviceCallBack. The open below reads it, so a device must have been reported
     * before then.
     */
    private LEDevice found;

    @Test
    public void run() {
        print("== DH lock SDK");
        Radio.bluetoothOn();
        BlueLockPub pub = BlueLockPub.bleLockInit(RuntimeEnvironment.getApplication());
        // Mode 2 comes back as the lock status of the open. The null service UUID makes scanDevice
        // run the filtered scan instead of one by UUID.
        pub.setLockMode(2, null, false);
        pub.setResultCallBack(new BlueLockPubCallBackBase() {
            @Override
            public void scanDeviceCallBack(LEDevice device, int result, int rssi) {
                print("scanDeviceCallBack id=" + device.getDeviceId() + " name=" + device.getDeviceName() + " rssi=" + rssi);
                found = device;
            }

            @Override
            public void scanDeviceEndCallBack(int result) {
                print("scanDeviceEndCallBack " + result);
            }

            // BlueLockPub passes its lock mode as status and the reply frame's device id as the
            // single extra.
            @Override
            public void openCloseDeviceCallBack(int result, int status, String... extras) {
                print("openCloseDeviceCallBack result=" + result + " lockStatus=" + status + " deviceId=" + extras[0]);
            }
        });
        pub.scanDevice(2000);
        Radio.advertise(ADDRESS, "0A12345678Front door", null, -55);
        Radio.idle(2100);

        List<BluetoothGatt> connections = Radio.serve(ADDRESS, BlueLockPub.SERVICE_UUID, BlueLockPub.CHARACTERISTIC_UUID);
        pub.oneKeyOpenDevice(found, found.getDeviceId(), "9ABCDEF0");
        BluetoothGatt gatt = connections.get(0);
        Radio.connect(gatt);
        print("lock received packet " + BlueLockCodec.toHexString(Radio.written(gatt)));
        Radio.notify(gatt, BlueLockPub.SERVICE_UUID, BlueLockPub.CHARACTERISTIC_UUID, Locks.dhReply(found.getDeviceId(), "00"));
        print("connection open after the exchange: " + Radio.connected(gatt));
    }
}
