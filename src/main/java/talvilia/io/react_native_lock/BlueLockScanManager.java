/*
 * Scans for nearby Bluetooth lock devices through one shared BlueLockPub and opens the ones that
 * match the user's locks. startScan stores the user's locks, clears earlier results and starts a
 * timed scan. ResultCallBack collects the devices and signal readings as they arrive. When the
 * scan ends, it reports the user's locks ranked by signal strength. openDeviceById then tries each
 * scanned device with that id in turn and moves on to the next one after each failed open.
 * Progress goes to the LockScanManagerCallback given to setCallback.
 */
package talvilia.io.react_native_lock;

import android.content.Context;
import android.util.Log;

import com.dh.bluelock.imp.BlueLockPubCallBackBase;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.pub.BlueLockPub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import talvilia.io.react_native_lock.model.LockReading;
import talvilia.io.react_native_lock.model.LocksModel;
import talvilia.io.react_native_lock.util.PasswordUtils;

public class BlueLockScanManager {
  /**
   * Duration passed to scanDevice at each scan start; the end of the scan arrives later through
   * scanDeviceEndCallBack.
   */
  private static final int SCAN_DURATION = 2000;
  private static final String TAG = "BlueLockScanManager";
  private BlueLockPub blueLockPub;
  private ResultCallBack bleCallback;

  public enum Status {
    Inactive,
    Scanning,
    Opening,
  }
  /**
   * Guards scan starts: startScan begins no new scan while this is Scanning, and stopScan only
   * stops the library scan in that state.
   */
  private Status status;
  /**
   * Every successful signal reading in the current scan, possibly several per device; cleared at
   * each scan start.
   */
  private List<LockReading> readings = new ArrayList<>();
  /**
   * Devices seen in the current scan, one entry per device address, so two entries may share a
   * device id.
   */
  private List<LEDevice> devices = new ArrayList<>();
  private int currentOpeningDeviceResult;
  private String currentOpeningDeviceId;
  private LockScanManagerCallback callback;
  private long lastScanTime;
  private int currentOpeningDeviceIndex;
  /**
   * Remaining candidates for the current open request; the head is tried first and is removed once
   * its open result arrives.
   */
  private List<LEDevice> devicesToOpen;
  private LEDevice currentOpeningDevice;

  private static BlueLockScanManager instance;
  private List<LocksModel> userLocks = new ArrayList<>();

  /**
   * Creates the shared instance lazily; the second null check inside the lock stops two threads
   * from each creating one.
   */
  public static BlueLockScanManager getInstance() {
    if (instance == null) {
      synchronized (BlueLockScanManager.class) {
        if (instance == null) {
          instance = new BlueLockScanManager();
        }
      }
    }
    return instance;
  }

  public void setCallback(LockScanManagerCallback callback) {
    this.callback = callback;
  }

  public void resetStatus() {
    status = Status.Inactive;
  }

  // Drops the lock instance so the next scan initializes a fresh one
  public void resetBlueLockPub() {
    if (blueLockPub != null) {
      blueLockPub = null;
    }
  }
  /**
   * Throws LockScanException if the library cannot be initialized; because blueLockPub stays null,
   * a later call tries initialization again.
   */
  public void startScan(Context context, List<LocksModel> userLocks) throws LockScanException {
    this.userLocks = userLocks;
    if (blueLockPub == null) {
      blueLockPub = BlueLockPub.bleLockInit(context);
      if (blueLockPub == null) {
        throw new LockScanException("Failed to initialize lock");
      } else {
        blueLockPub.setLockMode(2, null, false);
        // The same callback object is reused when the lock instance is re-created after
        // resetBlueLockPub.
        if (bleCallback == null) {
          bleCallback = new ResultCallBack();
        }
        blueLockPub.setResultCallBack(bleCallback);
      }
    }
    // A call during a running scan only replaces userLocks and starts nothing, so onScanStart
    // fires once per scan.
    if (this.status != Status.Scanning) {
      Log.d(TAG, "Start Scanning");
      this.readings.clear();
      this.devices.clear();
      this.status = Status.Scanning;
      blueLockPub.scanDevice(SCAN_DURATION);
      this.lastScanTime = System.currentTimeMillis();
      if (this.callback != null) {
        this.callback.onScanStart();
      }
    }
  }

  public long getLastScanTime() {
    return lastScanTime;
  }

  public void stopScan() {
    Log.d(TAG, "Stop Scanning " + status);
    // stopScanDevice is only sent while a scan runs, but status becomes Inactive in every case.
    if (status == Status.Scanning) {
      blueLockPub.stopScanDevice();
    }
    this.status = Status.Inactive;
  }

  /**
   * Open nearby lock devices by id
   */
  public void openDeviceById(String deviceId) {
    // Kept so that openDevices can name this lock when it reports code 1.
    this.currentOpeningDeviceId = deviceId;
    this.devicesToOpen = new ArrayList<>();
    // Matches by device id only, so every scanned device with that id (for example at different
    // addresses) is queued; an empty match makes openDevices report code 1 at once.
    for (LEDevice device : this.devices) {
      if (device.getDeviceId().equals(deviceId))
        this.devicesToOpen.add(device);
    }
    Log.d(TAG, "openDevice: id = " + deviceId + " devices=" + this.devicesToOpen.size());
    openDevices();
  }

  /**
   * Tries the first remaining device; when none remain, reports code 1 for the lock being opened
   * to the callback.
   */
  private void openDevices() {
    if (devicesToOpen.size() > 0) {
      currentOpeningDevice = devicesToOpen.get(0);
      openDevice(currentOpeningDevice);
    } else {
      if (callback != null) {
        callback.onDeviceOpen(1, currentOpeningDeviceId);
      }
    }
  }

  /**
   * Only devices whose id appears in userLocks get an open command; the stored password is
   * decrypted just before the call.
   */
  private void openDevice(LEDevice device) {
    LocksModel lockModel = getLockById(device.getDeviceId());
    if (lockModel != null) {
      String password = PasswordUtils.decryptPassword(lockModel.lock.device_password);
      blueLockPub.oneKeyOpenDevice(device, lockModel.lock.device_id, password);
      if (callback != null) {
        callback.onOpeningDevice(lockModel);
      }
    }
  }

  /**
   * Get sorted locks list by RSSI, matched against the scanned LEDevices.
   * Sort the lock models based on descending RSSI
   * ONLY returns devices with actual readings
   */
  private ArrayList<LocksModel> getSortedLocksWithReadings() {
    ArrayList<LocksModel> locks = new ArrayList<>();
    // Sorting this.readings in place leaves the shared list strongest first; the comparator
    // subtracts o1 from o2 to give descending RSSI.
    Collections.sort(this.readings, new Comparator<LockReading>() {
      @Override
      public int compare(LockReading o1, LockReading o2) {
        return (int)(o2.rssi - o1.rssi);
      }
    });
    // Since readings are strongest first, the first reading per device id wins: readings A -50, B
    // -60, A -70 give A with -50, then B with -60. Devices not in userLocks are left out.
    HashMap<String, String> addedDevices = new HashMap<>();
    for (LockReading reading : this.readings) {
      String deviceId = reading.deviceId;
      for (LEDevice device : this.devices) {
        if (device.getDeviceId().equals(deviceId) && !addedDevices.containsKey(deviceId)) {
          LocksModel lockModel = getLockById(deviceId);
          if (lockModel != null) {
            lockModel.reading = reading;
            locks.add(lockModel);
            addedDevices.put(deviceId, deviceId);
          }
        }
      }
    }
    return locks;
  }

  /**
   * Sorts a copy by ascending RSSI and returns the element at size/2, which is the upper middle
   * for even counts: -70, -60, -50, -40 gives -50. An empty list returns 0.
   */
  private double getMedianRssi(List<LockReading> readings) {
    List<LockReading> values = new ArrayList<>(readings);
    if (values.size() == 0) {
      return 0;
    }
    Collections.sort(values, new Comparator<LockReading>() {
      @Override
      public int compare(LockReading o1, LockReading o2) {
        if (o1.rssi > o2.rssi)
          return 1;
        if (o1.rssi == o2.rssi)
          return 0;
        return -1;
      }
    });
    return values.get(values.size() / 2).rssi;
  }

  /**
   * Linear search over the list given to startScan; returns the first match, or null if none
   * matches.
   */
  public LocksModel getLockById(String deviceId) {
    for (LocksModel model : this.userLocks) {
      if (model.lock.device_id.equals(deviceId)) {
        return model;
      }
    }
    return null;
  }

  /**
   * Receives the library's results for the manager and updates its shared device list, readings
   * and status.
   */
  private class ResultCallBack extends BlueLockPubCallBackBase {
    @Override
    public void scanDeviceCallBack(LEDevice device, int result, int rssi) {
      if (callback != null) {
        callback.callBackLedevice(device);
      }
      Log.d(TAG, "scanDeviceCallBack deviceId=" + device.getDeviceId() + " result=" + result + " rssi=" + rssi);
      // Devices are deduplicated by address, while a reading is added only when result is 0, one
      // for each such callback.
      boolean deviceFound = false;
      for (int i = 0; i < devices.size(); i++) {
        if (device.getDeviceAddr().equals(devices.get(i).getDeviceAddr())) {
          deviceFound = true;
          break;
        }
      }
      if (!deviceFound) {
        devices.add(device);
      }
      if (result == 0) {
        LockReading reading = new LockReading();
        reading.deviceId = device.getDeviceId();
        reading.deviceName = device.getDeviceName();
        reading.rssi = rssi;
        reading.timestamp = System.currentTimeMillis();
        readings.add(reading);
      }
    }

    @Override
    public void scanDeviceEndCallBack(int result) {
      // Status is reset before reporting, so the callback can start a new scan straight away.
      status = Status.Inactive;
      Log.d(TAG, "scanDeviceEndCallBack result=" + result);
      if (callback != null) {
        // Ranking is done only when a callback is set to receive it.
        ArrayList<LocksModel> locks = getSortedLocksWithReadings();
        callback.onScanEnd(locks);
      }
    }

    @Override
    public void connectDeviceCallBack(int result, int result2) {
    }

    @Override
    public void disconnectDeviceCallBack(int result, int result2) {
    }

    @Override
    public void openCloseDeviceCallBack(int result, int lockstatus,
                                        String... strings) {
      // The tried device leaves the queue whatever the result, so a failure moves on to the next
      // candidate, and a queue that fails throughout ends with code 1 from openDevices.
      if (currentOpeningDevice != null) {
        devicesToOpen.remove(currentOpeningDevice);
      }
      if (result == 0) {
        // success
        if (callback != null) {
          // On success the first extra string from the library is reported as the lock id, instead
          // of currentOpeningDeviceId.
          callback.onDeviceOpen(result, strings[0]);
        }
      } else {
        // failed open
        openDevices();
      }
    }

    @Override
    public void connectingDeviceCallBack(int i) {
    }

    @Override
    public void addPaswdAndCardKeyCallBack(int resultCode) {
      // Forwards the key-adding result code to onBindcard after the base class has handled it.
      super.addPaswdAndCardKeyCallBack(resultCode);
      if (callback != null) {
        callback.onBindcard(resultCode);
      }
    }
  }
}
