// Replacement for LiFang's rfBleService SDK (outside code that no registry serves): the members this project
// calls, doing the work over Bluetooth LE. A LiFang lock advertises manufacturer data whose payload starts with its
// 9-byte id; opening writes the hold time and the password to its door characteristic, and the lock notifies one
// byte: 0 opened, anything else refused.
package cn.com.reformer.rfBleService;

/** A lock the scan has seen. */
public class BleDevContext {
    /** The lock's 9-byte id. */
    public byte[] mac;
    public String name;
    public int rssi;
    public long time;
}
