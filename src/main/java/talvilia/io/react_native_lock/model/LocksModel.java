/*
 * Plain data for one lock entry: LockInfo holds the lock's identifiers, location ids, type, flags
 * and signal settings, and reading holds the LockReading that saw it. Every field is public, and
 * nothing is checked or derived.
 */
package talvilia.io.react_native_lock.model;

/**
 * A user's lock as JS sends it, with the reading that found it in range.
 */
public class LocksModel {
    public LockInfo lock;
    public LockReading reading;

    public static class LockInfo {
        public int android_click_rssi;
        public int android_rssi;
        public String area_id;
        public String building_info_id;
        public int click_rssi;
        public String device_id;
        public String device_password;
        public String floor_info_id;
        public int id;
        public boolean is_gate;
        public int location_id;
        public String lock_type;
        public String name;
        public boolean networking;
        public int rssi;
        public String serial;
        public String serial_number;
        public String sn;
    }
}
