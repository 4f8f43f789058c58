/*
 * Delivers the end-of-scan event: on any message it calls scanDeviceEndCallBack(0) on the single
 * callback, then on each map entry whose value is true. The message code is not checked. A null
 * callbacks map ends the loop through the swallowed exception, after the single callback has been
 * told.
 */
package com.dh.bluelock.scan;

import android.os.Handler;
import android.os.Message;

import com.dh.bluelock.callback.BlueLockPubCallBack;

import java.util.Iterator;
import java.util.Map;

final class ScanEndHandler extends Handler {
    final BluetoothScanner deviceScaner;

    ScanEndHandler(BluetoothScanner scaner) {
        this.deviceScaner = scaner;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        try {
            if (this.deviceScaner.callback != null) {
                this.deviceScaner.callback.scanDeviceEndCallBack(0);
            }
            Iterator it = this.deviceScaner.callbacks.entrySet().iterator();
            while (true) {
                if (!it.hasNext()) {
                    return;
                }
                Map.Entry entry = (Map.Entry) it.next();
                BlueLockPubCallBack pubCallBack = (BlueLockPubCallBack) entry.getKey();
                if (((Boolean) entry.getValue()).booleanValue()) {
                    pubCallBack.scanDeviceEndCallBack(0);
                }
            }
        } catch (Exception e) {
        }
    }
}
