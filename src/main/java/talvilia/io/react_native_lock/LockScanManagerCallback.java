/*
 * Listener the scan managers receive through setCallback. LockModule implements it, turning
 * onScanEnd lists and onDeviceOpen results into JavaScript events and leaving the other methods
 * empty.
 */
package talvilia.io.react_native_lock;

import com.dh.bluelock.object.LEDevice;

import java.util.List;

import talvilia.io.react_native_lock.model.LocksModel;

public interface LockScanManagerCallback {

    void callBackLedevice(LEDevice ledevice);

    /**
     * State 0 means opened; LockModule treats any other value as failure.
     */
    void onDeviceOpen(int state, String deviceId);

    void onOpeningDevice(LocksModel lockModel);

    void onScanStart();

    void onScanEnd(List<LocksModel> locks);

    void onConnectFailed(final int what, String msg);

    void onBindcard(int result);

}
