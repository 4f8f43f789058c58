package com.ralrelia.core.bean;

/**
 * A door device as codes name it: its serial number, hex, at least 12 characters.
 */
public class Device {
    private final String serialNumber;

    /**
     * Takes the serial number as given, without checking its format or length.
     */
    public Device(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
