/*
 * Runs scans through BluetoothLeScanner on API 21 and later, sending results to
 * LollipopScanCallback. Both start paths post the same LollipopStopRunnable on mainHandler for the
 * given duration, set scanning and start a low-latency scan. startScanByUuid adds a service-UUID
 * filter, while setScanActive scans without one. The LE scanner is fetched in initScanCallback and
 * fetched again before a start while it is still null. stopScan cancels the timer, stops the
 * platform scan when it can and sends the end event.
 */
package com.dh.bluelock.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.List;

public class LollipopScanner extends BluetoothScanner {

    private final String tag = LollipopScanner.class.getName();
    private Runnable stopRunnable;
    ScanCallback scanCallback;
    /**
     * Null if Bluetooth was off when it was fetched, since getBluetoothLeScanner returns null
     * then.
     */
    BluetoothLeScanner scanner;

    protected LollipopScanner(Context context) {
        super(context);
    }

    private void ensureStopRunnable() {
        if (this.stopRunnable != null) {
            return;
        }
        this.stopRunnable = new LollipopStopRunnable(this);

    }

    /**
     * setReportDelay(0) is applied only when the adapter supports offloaded batching; otherwise
     * the builder's default delay stays.
     */
    ScanSettings buildScanSettings(BluetoothAdapter adapter) {
        ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        if (adapter.isOffloadedScanBatchingSupported()) {
            scanSettingsBuilder.setReportDelay(0);
        }
        return scanSettingsBuilder.build();
    }

    /**
     * Makes one service-UUID filter per element, and every element must be a ParcelUuid or the
     * cast throws. An empty list gives an empty filter list.
     */
    List buildScanFilters(List list) {
        List scanFilters = new ArrayList();

        for (Object next : list) {
            ScanFilter.Builder scanFilterbuilder = new ScanFilter.Builder();
            scanFilterbuilder.setServiceUuid((ParcelUuid) next);
            scanFilters.add(scanFilterbuilder.build());
        }
        return scanFilters;
    }

    @Override
    protected void initialize() {
        super.initialize();
    }

    @Override
    public void startFilteredScan(int scanduration, boolean filterBeacons) {
        this.filterBeacons = filterBeacons;
        setScanActive(true, scanduration);
    }

    @Override
    public final void startScanByUuid(String uuid, int scanduration) {
        try {
            // Same start rule as setScanActive: the call is ignored only when the adapter is on
            // and scanning is already true.
            if (!this.adapter.isEnabled() || !scanning) {
                ensureStopRunnable();
                this.mainHandler.postDelayed(this.stopRunnable, scanduration);
                this.scanning = true;
                if (this.scanner == null) {
                    this.scanner = this.adapter.getBluetoothLeScanner();
                }
                if (this.scanner == null) {
                    return;
                }
                List scanUuids = new ArrayList();
                scanUuids.add(ParcelUuid.fromString(uuid));
                this.scanner.startScan(buildScanFilters(scanUuids), buildScanSettings(this.adapter), this.scanCallback);
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void setScanActive(final boolean active, int scanduration) {
        try {
            // Starts an unfiltered scan, since the filter list is null; type filtering happens
            // later in the callback. A start while a scan runs does nothing; a stop goes on.
            if (active && this.adapter.isEnabled() && scanning) {
                return;
            }
            if (active) {
                ensureStopRunnable();
                this.mainHandler.postDelayed(this.stopRunnable, scanduration);
                this.scanning = true;
                if (this.scanner == null) {
                    scanner = adapter.getBluetoothLeScanner();
                }
                if (scanner == null) {
                    return;
                }
                this.scanner.startScan(null, buildScanSettings(this.adapter), this.scanCallback);
                return;
            }
            this.scanning = false;
            // Stopping leaves the posted timer in place, so listeners get the end event only when
            // it runs.
            this.scanner.stopScan(this.scanCallback);
        } catch (Exception ex) {
        }
    }

    @Override
    public void stopScan() {
        try {
            ensureStopRunnable();
            scanning = false;
            filterBeacons = false;
            try {
                // Cancelling the timer keeps it from sending a second end event after the one sent
                // below.
                this.mainHandler.removeCallbacks(this.stopRunnable);
            } catch (Exception e) {
            }
            if (this.adapter.isEnabled() && this.scanner != null) {
                this.scanner.stopScan(this.scanCallback);
            }
            this.endHandler.sendEmptyMessageDelayed(1, 10);
        } catch (Exception ex) {
        }
    }

    @Override
    public void initScanCallback() {
        // Runs from the base constructor after initialize, so adapter is already set here.
        this.scanner = this.adapter.getBluetoothLeScanner();
        this.scanCallback = new LollipopScanCallback(this);
    }
}
