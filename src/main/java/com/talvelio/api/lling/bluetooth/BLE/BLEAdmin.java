package com.talvelio.api.lling.bluetooth.BLE;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The phone's Bluetooth: switching it and the one LE scan the SDK runs at a time.
 */
public class BLEAdmin {
	/** Set while a scan runs. */
	public static final AtomicBoolean isScanning = new AtomicBoolean(false);
	/** Set when a caller stops the scan, so that it ends without reporting. */
	public static final AtomicBoolean isPaused = new AtomicBoolean(false);
	private static BLEAdmin INSTANCE;
	private final BluetoothAdapter adapter;
	private BluetoothAdapter.LeScanCallback scanCallback;

	public BLEAdmin(Context context) {
		adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	public static synchronized BLEAdmin getINSTANCE(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new BLEAdmin(context.getApplicationContext());
		}
		return INSTANCE;
	}

	public boolean isEnable() {
		// A phone without Bluetooth has a null adapter and counts as disabled.
		return adapter != null && adapter.isEnabled();
	}

	public void openBT() {
		adapter.enable();
	}

	public void closeBT() {
		adapter.disable();
	}

	/** Starts the LE scan, ending the one running; false when it cannot start. */
	public synchronized boolean startLEScan(BluetoothAdapter.LeScanCallback callback) {
		// Ending the running scan first keeps one callback registered; its owner's timeout then
		// finds endLEScan false.
		stopLEScan();
		// Clears a stop an earlier caller left, so the new scan reports.
		isPaused.set(false);
		scanCallback = callback;
		// startLeScan returns false when the scan cannot start, and isScanning then stays false.
		isScanning.set(adapter.startLeScan(callback));
		return isScanning.get();
	}

	public synchronized void stopLEScan() {
		if (scanCallback != null) {
			adapter.stopLeScan(scanCallback);
			scanCallback = null;
		}
		isScanning.set(false);
	}

	/** Ends the scan if this callback's is the one running; false when it is not. */
	public synchronized boolean endLEScan(BluetoothAdapter.LeScanCallback callback) {
		// Identity check: only the callback that started the scan can end it, so a stale timeout
		// cannot stop a newer one.
		if (scanCallback != callback) {
			return false;
		}
		stopLEScan();
		return true;
	}
}
