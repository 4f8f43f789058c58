package com.ralrelia.device.model;

import com.ralrelia.core.bean.V5Device;

/**
 * A device parsed from an open key: what codes need, plus what opening needs.
 */
public class Device extends V5Device {
    private final int type;
    private final String deviceNumber;
    /**
     * Sent to the door as it stands, written over BLE or put in the Wi-Fi OPEN line, and reported
     * to listeners as the key.
     */
    private final String secret;

    public Device(int type, String serialNumber, String deviceNumber, String secret, int pseudoCode) {
        super(serialNumber, pseudoCode);
        this.type = type;
        this.deviceNumber = deviceNumber;
        this.secret = secret;
    }

    public int getType() {
        return type;
    }

    public String getDeviceNumber() {
        return deviceNumber;
    }

    public String getSecret() {
        return secret;
    }
}
