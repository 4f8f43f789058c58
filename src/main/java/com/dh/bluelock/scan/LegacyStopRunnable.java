/*
 * Timer task posted by startScanByUuid: when the duration ends it clears scanning and
 * filterBeacons, stops the legacy scan and has endHandler notify listeners 10 ms later.
 */
package com.dh.bluelock.scan;

final class LegacyStopRunnable implements Runnable {
    final LegacyScanner deviceScaner;

    LegacyStopRunnable(LegacyScanner scaner) {
        this.deviceScaner = scaner;
    }

    @Override
    public final void run() {
        try {
            this.deviceScaner.scanning = false;
            this.deviceScaner.filterBeacons = false;
            this.deviceScaner.adapter.stopLeScan(this.deviceScaner.leScanCallback);
            this.deviceScaner.endHandler.sendEmptyMessageDelayed(1, 10);
        } catch (Exception e) {
        }
        try {
            System.gc();
        } catch (Exception e2) {
        }
    }
}
