package com.talvelio.api.lling.utils;

import android.content.Context;

import com.ralrelia.device.model.Device;
import com.talvelio.api.lling.exception.LLingException;

import java.util.ArrayList;
import java.util.List;

/**
 * An open key is "version:type:serial number:device number:secret[:pseudo code]": version 3 or 5
 * (V5 keys carry the decimal pseudo code); type, the device type (3 and 5 are BLE door units);
 * serial number, hex, at least 12 characters; device number, what the device advertises as its
 * Bluetooth name and answers to over Wi-Fi; secret, what opening sends to it.
 */
public class DeviceHelper {
	public static final String SEPARATOR = ":";
	public static final String VERSION_V3 = "3";
	public DeviceHelper(Context context) {
	}

	/**
	 * @param skipInvalid whether a malformed key is left out; otherwise it throws LLingException
	 */
	public List<Device> parseKeys(String[] keys, boolean skipInvalid) {
		List<Device> devices = new ArrayList<>();
		for (String key : keys) {
			// A null key yields no fields and fails below like any malformed key.
			String[] f = key == null ? new String[0] : key.split(SEPARATOR);
			try {
				// A sixth field must be decimal; without it the pseudo code is 0.
				int pseudoCode = f.length > 5 ? Integer.parseInt(f[5]) : 0;
				// Only checks that the last 12 serial characters parse as hex; a shorter serial
				// makes substring throw.
				Long.parseLong(f[2].substring(f[2].length() - 12), 16);
				devices.add(new Device(Integer.parseInt(f[1]), f[2], f[3], f[4], pseudoCode));
			} catch (RuntimeException e) {
				if (!skipInvalid) {
					throw new LLingException("invalid open key: " + key);
				}
				LogUtils.log("invalid open key: " + key);
			}
		}
		return devices;
	}
}
