package com.dh.bluelock.scan;

final class LollipopStopRunnable implements Runnable {
    final LollipopScanner deviceScaner;

    LollipopStopRunnable(LollipopScanner scaner) {
        this.deviceScaner = scaner;
    }

    @Override
    public final void run() {
        try {
            this.deviceScaner.scanning = false;
            this.deviceScaner.filterBeacons = false;
            // Shared by both start paths, so a manual stopScan cancels either timer. Without an LE
            // scanner (Bluetooth was off at the start) no scan runs, but the end is still sent.
            if (this.deviceScaner.scanner != null) {
                this.deviceScaner.scanner.stopScan(this.deviceScaner.scanCallback);
            }
            this.deviceScaner.endHandler.sendEmptyMessageDelayed(1, 10);
        } catch (Exception e) {
        }
        try {
            System.gc();
        } catch (Exception e2) {
        }
    }
}
