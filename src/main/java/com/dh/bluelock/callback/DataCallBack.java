package com.dh.bluelock.callback;

/**
 * Receives the 55AA data records found while scanning: an event name, the record type and the
 * record as hex.
 */
public interface DataCallBack {
    /**
     * data is the whole record as hex; type and event arrive as text.
     */
    void onData(String event, String type, String data);
}
