package com.dh.bluelock.pub;

import android.os.Handler;
import android.os.Message;
import com.dh.bluelock.util.BlueLockCodec;

final class DisconnectHandler extends Handler {
    @Override
    public final void handleMessage(Message message)
    {
        switch(message.what)
        {
        // Only MSG_DISCONNECT closes the BLE connection; other codes are ignored. The null check
        // covers messages that arrive after the connection is gone or before one exists.
        case BlueLockPub.MSG_DISCONNECT:
            if(pub.bleConnection != null)
            {
            	BlueLockCodec.logDebug("====disconnectDevHandler=====");
            	pub.bleConnection.disconnect();
            }
            break;
        default:
            return;
        }
       
    }

    DisconnectHandler(BlueLockPub pub1) {
        super();
        this.pub = pub1;
    }

    final BlueLockPub pub;
}
