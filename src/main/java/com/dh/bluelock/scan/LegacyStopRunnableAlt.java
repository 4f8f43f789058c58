/*
 * Timer task posted by setScanActive: it clears scanning and filterBeacons, stops the legacy scan
 * and has endHandler notify listeners after 10 ms, just as LegacyStopRunnable does.
 */
package com.dh.bluelock.scan;

final class LegacyStopRunnableAlt implements Runnable {
    final LegacyScanner deviceScaner;

    LegacyStopRunnableAlt(LegacyScanner scaner) {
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
