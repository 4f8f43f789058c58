/*
 * Finds the parsed devices in range by matching each advertised Bluetooth name against their
 * device numbers. It returns at once a concurrent map of device number to secret, which the scan
 * callback fills. After duration ms, a task on the main looper ends the scan and reports the
 * count. The scan runs through the shared BLEAdmin, so a scan started later anywhere in the SDK
 * replaces this one.
 */
package com.talvelio.api.lling.bluetooth.BLE;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralrelia.device.model.Device;
import com.talvelio.api.lling.DeviceScanner;
import com.talvelio.api.lling.ScanDeviceStateListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds the parsed devices in range by their advertised name, the device number, over one LE scan
 * of the given length.
 */
public class ScanDeviceForBluetoothHelper implements DeviceScanner {
	/**
	 * Scan type sent with every event from this scanner; WifiScanner uses 11.
	 */
	private static final int SCAN_TYPE = 10;
	private static ScanDeviceForBluetoothHelper single;
	private final BLEAdmin admin;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private ScanDeviceForBluetoothHelper(Context context) {
		admin = BLEAdmin.getINSTANCE(context);
	}

	public static synchronized ScanDeviceForBluetoothHelper getSingle(Context context) {
		if (single == null) {
			single = new ScanDeviceForBluetoothHelper(context.getApplicationContext());
		}
		return single;
	}

	@Override
	public Map<String, String> scanDevice(final List<Device> devices, int openType, final ScanDeviceStateListener listener, int duration) {
		final Map<String, String> found = new ConcurrentHashMap<>();
		final BluetoothAdapter.LeScanCallback callback = new BluetoothAdapter.LeScanCallback() {
			@Override
			public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
				for (Device d : devices) {
					// put returns null only the first time a number enters the map, so each device
					// number is reported once however often it advertises.
					if (d.getDeviceNumber().equals(device.getName()) && found.put(d.getDeviceNumber(), d.getSecret()) == null) {
						listener.onFoundDevice(d.getSecret(), d.getDeviceNumber(), rssi, SCAN_TYPE);
					}
				}
			}
		};
		// Bluetooth off or startLeScan refused: code 4 with null key and number, and the returned
		// map stays empty.
		if (!admin.isEnable() || !admin.startLEScan(callback)) {
			listener.onScanFaild(4, SCAN_TYPE, null, null, "Bluetooth LE scan could not start");
			return found;
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A scan the caller stopped, or that another replaced, ends without a report.
				if (BLEAdmin.isPaused.get() || !admin.endLEScan(callback)) {
					return;
				}
				// Example: if two of three parsed devices advertised within duration, this reports
				// onScanComplete(2).
				listener.onScanComplete(found.size());
			}
		}, duration);
		return found;
	}
}
