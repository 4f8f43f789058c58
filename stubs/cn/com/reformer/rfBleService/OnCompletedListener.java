// Replacement for LiFang's rfBleService SDK (outside code that no registry serves): the members this project
// calls, doing the work over Bluetooth LE. A LiFang lock advertises manufacturer data whose payload starts with its
// 9-byte id; opening writes the hold time and the password to its door characteristic, and the lock notifies one
// byte: 0 opened, anything else refused.
package cn.com.reformer.rfBleService;

public interface OnCompletedListener {
    /**
     * @param id    the lock's id
     * @param state 0 opened, 1 refused, 2 not found, 3 connection failed
     */
    void OnCompleted(byte[] id, int state);
}
