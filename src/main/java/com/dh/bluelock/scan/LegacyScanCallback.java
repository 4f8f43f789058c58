/*
 * Handles each LE advertisement on pre-Lollipop devices. A device with a name and address first
 * has its raw record sent through dispatchScanData. It is then turned into an LEDevice, filtered
 * by its hex device type and reported to the single callback and every enabled map entry. All
 * failures are swallowed.
 */
package com.dh.bluelock.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.dh.bluelock.callback.BlueLockPubCallBack;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.util.BlueLockCodec;
import com.dh.bluelock.util.Constants;

import java.util.Iterator;
import java.util.Map;

final class LegacyScanCallback implements BluetoothAdapter.LeScanCallback {
    final LegacyScanner deviceScaner;

    LegacyScanCallback(LegacyScanner scaner) {
        this.deviceScaner = scaner;
    }

    @Override
    public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        String deviceName = device.getName();
        String deviceAddr = device.getAddress();
        if (device != null && device.getAddress() != null && deviceName != null && !deviceAddr.isEmpty()) {
            try {
                if (!deviceName.isEmpty()) {
                    this.deviceScaner.dispatchScanData(device, rssi, BlueLockCodec.toHexString(scanRecord));
                    LEDevice leDevice = new LEDevice(deviceAddr, deviceName);
                    BlueLockCodec.logDebug(deviceName);
                    if (!leDevice.getDeviceType().isEmpty()) {
                        // The type is parsed as hex, so a non-hex value throws and the catch drops
                        // the device without a report.
                        int deviceType = Integer.parseInt(leDevice.getDeviceType(), 16);
                        // In beacon mode only types 32 and 33 pass: type 21 (33) passes, while 0A
                        // (10) is dropped.
                        if (this.deviceScaner.filterBeacons && deviceType != 33 && deviceType != 32) {
                            return;
                        }
                        // Outside beacon mode, types above 31 are dropped unless
                        // Constants.SCAN_IBEACON is set, so type 21 (33) is dropped by default.
                        if ((deviceType < 0 || deviceType > 31) && !Constants.SCAN_IBEACON && !this.deviceScaner.filterBeacons) {
                            return;
                        }
                        leDevice.setRssi(rssi);
                        if (this.deviceScaner.callback != null) {
                            this.deviceScaner.callback.scanDeviceCallBack(leDevice, 0, rssi);
                        }
                        Iterator it = this.deviceScaner.callbacks.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry entry = (Map.Entry) it.next();
                            BlueLockPubCallBack pubCallBack = (BlueLockPubCallBack) entry.getKey();
                            if (((Boolean) entry.getValue()).booleanValue()) {
                                pubCallBack.scanDeviceCallBack(leDevice, 0, rssi);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
