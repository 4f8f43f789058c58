/*
 * Scanner for API 23 and later that differs from LollipopScanner only in its scan settings; every
 * other override calls the parent unchanged.
 */
package com.dh.bluelock.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.dh.bluelock.callback.BlueLockPubCallBack;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class MarshmallowScanner extends LollipopScanner {
    protected MarshmallowScanner(Context context) {
        super(context);
    }

    /**
     * Adds CALLBACK_TYPE_ALL_MATCHES, so every matching advertisement is reported rather than only
     * first sightings or losses. It also adds MATCH_MODE_STICKY, which asks for a stronger,
     * repeated signal before a device counts as a match.
     */
    @Override
    final ScanSettings buildScanSettings(BluetoothAdapter adapter) {
        // The report delay of 0 keeps results coming one at a time.
        ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES).setMatchMode(ScanSettings.MATCH_MODE_STICKY);
        if (adapter.isOffloadedScanBatchingSupported()) {
            scanSettingsBuilder.setReportDelay(0);
        }
        return scanSettingsBuilder.build();
    }

    @Override
    final List buildScanFilters(List list) {
        // No change from LollipopScanner: one service-UUID filter per entry.
        return super.buildScanFilters(list);
    }


    @Override
    protected final void initialize() {
        super.initialize();
    }

    @Override
    public final void startFilteredScan(int scanduration, boolean filterBeacons) {
        super.startFilteredScan(scanduration, filterBeacons);
    }

    @Override
    public final void setCallBack(BlueLockPubCallBack callBack) {
        super.setCallBack(callBack);
    }

    @Override
    public final void setCallbacks(ConcurrentHashMap callbacks) {
        super.setCallbacks(callbacks);
    }

    @Override
    public final void setScanActive(boolean active, int scanduration) {
        super.setScanActive(active, scanduration);
    }

    @Override
    public final void stopScan() {
        super.stopScan();
    }

    @Override
    public final void initScanCallback() {
        super.initScanCallback();
    }


}
