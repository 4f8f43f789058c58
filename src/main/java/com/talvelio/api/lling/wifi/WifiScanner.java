package com.talvelio.api.lling.wifi;

import android.content.Context;

import com.ralrelia.device.model.Device;
import com.talvelio.api.lling.DeviceScanner;
import com.talvelio.api.lling.ScanDeviceStateListener;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Asks the Wi-Fi door gateway which devices are in range.
 */
public class WifiScanner implements DeviceScanner {
	/**
	 * Scan type sent with every event from this scanner; the BLE scanner uses 10.
	 */
	private static final int SCAN_TYPE = 11;
	private static WifiScanner instance;
	private final WifiConnector connector;

	private WifiScanner(Context context) {
		connector = WifiConnector.getInstance(context);
	}

	public static synchronized WifiScanner getInstance(Context context) {
		if (instance == null) {
			instance = new WifiScanner(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Sends one FIND per device, in list order, on a thread of its own; the returned map fills as
	 * answers arrive. The first I/O error reports code 4 for that device and ends the scan with no
	 * completion.
	 */
	@Override
	public Map<String, String> scanDevice(final List<Device> devices, int openType, final ScanDeviceStateListener listener, int duration) {
		final Map<String, String> found = new ConcurrentHashMap<>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (Device device : devices) {
					String answer;
					try {
						answer = connector.exchange("FIND " + device.getDeviceNumber());
					} catch (IOException e) {
						listener.onScanFaild(4, SCAN_TYPE, null, device.getDeviceNumber(), e.getMessage());
						return;
					}
					// Any answer but NONE is read as the signal strength in decimal, so "-60"
					// gives rssi -60.
					if (!"NONE".equals(answer)) {
						// The entry is stored before the callback, so the map already holds the
						// device when the listener hears of it.
						found.put(device.getDeviceNumber(), device.getSecret());
						listener.onFoundDevice(device.getSecret(), device.getDeviceNumber(), Integer.parseInt(answer), SCAN_TYPE);
					}
				}
				listener.onScanComplete(found.size());
			}
		}, "LLING_WIFI_SCAN").start();
		return found;
	}
}
