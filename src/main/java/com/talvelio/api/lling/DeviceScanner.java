package com.talvelio.api.lling;

import com.ralrelia.device.model.Device;

import java.util.List;
import java.util.Map;

/**
 * Finds which parsed devices are in range.
 */
public interface DeviceScanner {
	/**
	 * @param duration how long the scan runs, in ms
	 * @return device number to key of the devices found; it fills as they are found
	 */
	Map<String, String> scanDevice(List<Device> devices, int openType, ScanDeviceStateListener listener, int duration);
}
