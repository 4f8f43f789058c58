package talvilia.io.react_native_lock.model;

/**
 * One sighting of a lock: the id and name it advertised, its signal strength and when.
 */
public class LockReading {
    public String deviceId;
    public String deviceName;
    /**
     * A double, unlike the integer RSSI thresholds in LocksModel.LockInfo.
     */
    public double rssi;
    public long timestamp;
}
