/*
 * Opens a door over BLE in steps driven by callbacks. open starts an LE scan through the shared
 * BLEAdmin. The first advertisement whose name matches a device number stops the scan and calls
 * connect. connect then runs connection, service discovery, the write of the secret and the
 * notified answer to a single outcome. A 3 s timer on the main looper reports not found if no
 * match came first.
 */
package com.talvelio.api.lling.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralrelia.device.model.Device;
import com.talvelio.api.lling.Connector;
import com.talvelio.api.lling.OpenDoorListener;
import com.talvelio.api.lling.bluetooth.BLE.BLEAdmin;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

/**
 * Opens a door over BLE: scans for the first parsed device advertising its device number, connects,
 * writes its secret to the door characteristic and reads the answer the device notifies (first
 * byte 0: opened).
 */
public class BleConnector implements Connector {
	public static final UUID SERVICE_UUID = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
	public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffb1-0000-1000-8000-00805f9b34fb");
	private static final int OPEN_TYPE = 1;
	private static final int FIND_TIMEOUT = 3000;
	private static BleConnector instance;
	private final Context context;
	private final BLEAdmin admin;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private BleConnector(Context context) {
		this.context = context;
		admin = BLEAdmin.getINSTANCE(context);
	}

	public static synchronized BleConnector getInstance(Context context) {
		if (instance == null) {
			instance = new BleConnector(context.getApplicationContext());
		}
		return instance;
	}

	private static void fail(OpenDoorListener listener, int code, Device device, String message) {
		listener.onOpenFaild(code, OPEN_TYPE, device == null ? null : device.getSecret(),
				device == null ? null : device.getDeviceNumber(), message);
	}

	@Override
	public void open(final List<Device> devices, int openType, final OpenDoorListener listener) {
		// Failures before a match name the first parsed device, the only one known; with an empty
		// list the key and number are null.
		final Device first = devices.isEmpty() ? null : devices.get(0);
		final BluetoothAdapter.LeScanCallback callback = new BluetoothAdapter.LeScanCallback() {
			@Override
			public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
				for (Device d : devices) {
					// endLEScan succeeds only while this callback's scan still runs. A second
					// matching advertisement, or one arriving after the timer ended the scan,
					// therefore cannot start another connection.
					if (d.getDeviceNumber().equals(device.getName()) && admin.endLEScan(this)) {
						listener.onFoundDevice(d.getSecret(), d.getDeviceNumber(), OPEN_TYPE);
						connect(device, d, listener);
						return;
					}
				}
			}
		};
		// Bluetooth off or a refused scan reports code 4 at once, and no timer is set.
		if (!admin.isEnable() || !admin.startLEScan(callback)) {
			fail(listener, 4, first, "Bluetooth LE scan could not start");
			return;
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// This is false when a match already ended the scan or another scan replaced it,
				// so no not-found report follows a connection attempt.
				if (admin.endLEScan(callback)) {
					fail(listener, 5, first, "device not found");
				}
			}
		}, FIND_TIMEOUT);
	}

	private void connect(BluetoothDevice device, final Device d, final OpenDoorListener listener) {
		listener.onConnectting(d.getSecret(), d.getDeviceNumber(), OPEN_TYPE);
		device.connectGatt(context, false, new BluetoothGattCallback() {
			// Makes finish report only the first outcome. For example, a failed write followed by
			// a state change would otherwise report twice.
			private boolean done;

			private void finish(BluetoothGatt gatt, int code) {
				if (done) {
					return;
				}
				done = true;
				if (code == 0) {
					listener.onOpenSuccess(d.getSecret(), d.getDeviceNumber(), OPEN_TYPE);
				} else {
					fail(listener, code, d, "BLE open failed");
				}
				// Disconnect and close end the GATT client after every outcome, success or
				// failure.
				gatt.disconnect();
				gatt.close();
			}

			@Override
			public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
				// Any other status or state, including a disconnect before the answer, counts as a
				// failed connection (4).
				if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
					if (!gatt.discoverServices()) {
						finish(gatt, 3);
					}
				} else {
					finish(gatt, 4);
				}
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt gatt, int status) {
				BluetoothGattService service = gatt.getService(SERVICE_UUID);
				BluetoothGattCharacteristic door = service == null ? null : service.getCharacteristic(CHARACTERISTIC_UUID);
				if (status != BluetoothGatt.GATT_SUCCESS || door == null) {
					finish(gatt, 3);
					return;
				}
				// Notifications are enabled before the write so the device's answer reaches
				// onCharacteristicChanged.
				gatt.setCharacteristicNotification(door, true);
				door.setValue(d.getSecret().getBytes(StandardCharsets.UTF_8));
				if (!gatt.writeCharacteristic(door)) {
					finish(gatt, 3);
				}
			}

			@Override
			public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
				byte[] answer = characteristic.getValue();
				// The outcome is decided by the first byte: 0 is success, while any other byte or
				// an empty value is reported as refused (2).
				finish(gatt, answer.length > 0 && answer[0] == 0 ? 0 : 2);
			}
		});
	}
}
