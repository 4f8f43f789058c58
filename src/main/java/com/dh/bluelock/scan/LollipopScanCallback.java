/*
 * Receives results from the LE scanner on API 21 and later. Single results and batches both go
 * through handleScanResult, each with its own RSSI. That method drops results with no name or
 * address and sends any raw scan record to dispatchScanData. It then builds an LEDevice, filters
 * it by hex device type as the legacy callback does, and notifies the single callback and every
 * enabled map entry. Errors are swallowed per result.
 */
package com.dh.bluelock.scan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.util.Log;

import com.dh.bluelock.callback.BlueLockPubCallBack;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.util.BlueLockCodec;
import com.dh.bluelock.util.Constants;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class LollipopScanCallback extends ScanCallback {
    final LollipopScanner deviceScaner;

    LollipopScanCallback(LollipopScanner scaner) {
        this.deviceScaner = scaner;
    }

    private void handleScanResult(ScanResult scanResult, int rssi) {
        BluetoothDevice device = scanResult.getDevice();
        String deviceName = device.getName();
        String deviceAddr = device.getAddress();
        // A device with no name is skipped entirely, so even its scan record never reaches
        // dispatchScanData.
        if (device == null || deviceAddr == null || deviceName == null) {
            return;
        }
        try {
            if (deviceAddr.isEmpty() || deviceName.isEmpty()) {
                return;
            }
            Log.e(LollipopScanner.class.getName(), scanResult.toString());
            // A result without a scan record carries no data, but its device is still reported.
            if (scanResult.getScanRecord() != null) {
                this.deviceScaner.dispatchScanData(device, rssi, BlueLockCodec.toHexString(scanResult.getScanRecord().getBytes()));
            }
            LEDevice leDevice = new LEDevice(deviceAddr, deviceName);
            BlueLockCodec.logDebug(deviceName);
            if (leDevice.getDeviceType().isEmpty()) {
                return;
            }
            int deviceType = Integer.parseInt(leDevice.getDeviceType(), 16);
            // Beacon mode keeps only types 32 and 33 (hex 20 and 21); other modes drop types above
            // 31 unless Constants.SCAN_IBEACON is set.
            if (this.deviceScaner.filterBeacons && deviceType != 33 && deviceType != 32) {
                return;
            }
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
        } catch (Exception ex) {
        }
    }

    @Override
    public final void onBatchScanResults(List list) {
        Iterator it = list.iterator();
        while (it.hasNext()) {
            ScanResult result = (ScanResult) it.next();
            handleScanResult(result, result.getRssi());
        }
        BlueLockCodec.logDebug("======onBatchScanResults==========");
    }


    @Override
    public final void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
    }



    @Override
    public final void onScanResult(int callbackType, ScanResult result) {
        handleScanResult(result, result.getRssi());
        BlueLockCodec.logDebug("======onScanResult==========");
    }
}
