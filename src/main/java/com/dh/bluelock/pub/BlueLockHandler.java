/*
 * Forwards every message, whatever its code, to BlueLockPub.access$2900 with BlueLockPub.instance
 * and this handler's pub.pendingParam.
 */
package com.dh.bluelock.pub;

import android.os.Handler;
import android.os.Message;

final class BlueLockHandler extends Handler {
    @Override
    public final void handleMessage(Message message) {
        BlueLockPub.access$2900(BlueLockPub.instance ,pub.pendingParam);
    }

    BlueLockHandler(BlueLockPub pub) {
        super();
        this.pub = pub;
    }

    final BlueLockPub pub;
}
