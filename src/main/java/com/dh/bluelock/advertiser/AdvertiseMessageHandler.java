/*
 * Turns queued messages into BleAdvertiser calls on the handler's thread, so timed name broadcasts
 * and their stops run in the order they were posted.
 */
package com.dh.bluelock.advertiser;

import android.os.Handler;
import android.os.Message;

final class AdvertiseMessageHandler extends Handler {
    final BleAdvertiser advertiser;

    AdvertiseMessageHandler(BleAdvertiser advertiser) {
        this.advertiser = advertiser;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case BleAdvertiser.MSG_WHAT_STOP_ADVERTISE:
                advertiser.stopBroadcast();
                break;
            // obj carries the name to broadcast and arg1 the milliseconds before its stop;
            // messages with any other what value are ignored.
            case BleAdvertiser.MSG_WHAT_START_ADVERTISE:
                String str = (String) msg.obj;
                int delayMillis = msg.arg1;
                advertiser.startAdvertiseName(str, delayMillis);
                break;
        }
    }
}
