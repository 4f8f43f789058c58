/*
 * Runs scans on the pre-Lollipop startLeScan API, with each start posting a stop timer on
 * mainHandler whose run clears the flags, stops the scan and sends the end event. startScanByUuid
 * limits the scan to one service UUID and reuses a single lazily made LegacyStopRunnable.
 * setScanActive scans for all devices with a new LegacyStopRunnableAlt each time. stopScan cancels
 * both timers and sends the end event itself.
 */
package com.dh.bluelock.scan;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import java.util.UUID;

public class LegacyScanner extends BluetoothScanner {

    private final String tag = LegacyScanner.class.getName();
    private Runnable stopRunnable;
    private Runnable scanStopRunnable;
    BluetoothAdapter.LeScanCallback leScanCallback;

    protected LegacyScanner(Context context) {
        super(context);
    }

    private void ensureStopRunnable() {
        if (this.stopRunnable != null) {
            return;
        }
        this.stopRunnable = new LegacyStopRunnable(this);
    }

    @Override
    public final void startFilteredScan(int scanduration, boolean filterBeacons) {
        this.filterBeacons = filterBeacons;
        setScanActive(true, scanduration);
    }

    @Override
    public final void startScanByUuid(String uuid, int scanduration) {
        try {
            // Starts when no scan is flagged, or when the adapter is off even though one is; with
            // Bluetooth on and scanning already true the call is ignored.
            if (!this.adapter.isEnabled() || !scanning) {
                ensureStopRunnable();
                this.mainHandler.postDelayed(this.stopRunnable, scanduration);
                this.scanning = true;
                UUID[] uuids = new UUID[]{UUID.fromString(uuid)};
                this.adapter.startLeScan(uuids, this.leScanCallback);
            }
        } catch (Exception e) {
        }
    }


    @Override
    public final void setScanActive(final boolean active, int scanduration) {
        try {
            // A start while a scan runs does nothing; a stop goes on.
            if (!active || !this.adapter.isEnabled() || !scanning) {
                if (active) {
                    // Kept, so that stopScan can cancel this timer.
                    this.scanStopRunnable = new LegacyStopRunnableAlt(this);
                    this.mainHandler.postDelayed(this.scanStopRunnable, scanduration);
                    this.scanning = true;
                    this.adapter.startLeScan(this.leScanCallback);
                    return;
                }
                // A stop here leaves the posted timer in place, so the end event comes only when
                // that timer runs.
                this.scanning = false;
                this.adapter.stopLeScan(this.leScanCallback);
            }
        } catch (Exception ex) {
        }
    }


    @Override
    public final void stopScan() {
        try {
            ensureStopRunnable();
            this.scanning = false;
            this.filterBeacons = false;

            try {
                // Removing both timers keeps them from sending a second end event after the one
                // sent below.
                this.mainHandler.removeCallbacks(this.stopRunnable);
                this.mainHandler.removeCallbacks(this.scanStopRunnable);
            } catch (Exception e) {
            }
            if (this.adapter.isEnabled()) {
                this.adapter.stopLeScan(this.leScanCallback);
            }
            endHandler.sendEmptyMessageDelayed(1, 10);
        } catch (Exception ex) {
        }
    }

    @Override
    public final void initScanCallback() {
        this.leScanCallback = new LegacyScanCallback(this);
    }
}
