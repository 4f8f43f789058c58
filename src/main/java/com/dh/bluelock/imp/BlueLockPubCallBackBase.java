/*
 * Implements BlueLockPubCallBack with empty bodies, so a caller subclasses it and overrides only
 * the results it handles. A callback that is not overridden does nothing when the SDK calls it.
 */
package com.dh.bluelock.imp;

import com.dh.bluelock.callback.BlueLockPubCallBack;
import com.dh.bluelock.object.LEDevice;

/**
 * Empty implementation of every result callback, for callers that override only what they use.
 */
public class BlueLockPubCallBackBase implements BlueLockPubCallBack {

    @Override
    public void onBleInit(int result) {
    }

    /**
     * Receives a device reported by the scan, along with its signal strength as rssi.
     */
    @Override
    public void scanDeviceCallBack(LEDevice device, int result, int rssi) {
    }

    @Override
    public void connectDeviceCallBack(int result, int status) {
    }

    @Override
    public void servicefoundCallBack(int result, int status) {
    }

    @Override
    public void initDevicePasswordCallBack(int result) {
    }

    @Override
    public void modifyDevicePasswordCallBack(int result) {
    }

    @Override
    public void modifyDeviceNamCallBack(int result) {
    }

    /**
     * BlueLockPub calls this at the end of an open. It passes the reply's result, its lock mode as
     * status, and the device id as the one extra. A failed connection, service discovery or write
     * reports result 1.
     */
    @Override
    public void openCloseDeviceCallBack(int result, int status, String... extras) {
    }

    /**
     * Has the same shape as openCloseDeviceCallBack but is a separate method, so overriding one
     * does not cover the other.
     */
    @Override
    public void openCloseDeviceIICallBack(int result, int status, String... extras) {
    }

    @Override
    public void readInputStatusCallBack(int result, int inputStatus) {
    }

    @Override
    public void readPaswdAndCardKeyCallBack(int result, int keyType, int index, String key, int count) {
    }

    @Override
    public void addPaswdAndCardKeyCallBack(int result) {
    }

    @Override
    public void deletePaswdAndCardKeyCallBack(int result) {
    }

    @Override
    public void configWifiCallBack(int result) {
    }

    @Override
    public void configServerCallBack(int result) {
    }

    @Override
    public void disconnectDeviceCallBack(int result, int status) {
    }

    @Override
    public void resetDeviceCallBack(int result) {
    }

    @Override
    public void registeDeviceCallBack(int result) {
    }

    @Override
    public void readVerInfoCallBack(int result, String hardwareVersion, String softwareVersion, int deviceType) {
    }

    @Override
    public void setDeviceConfigCallBack(int result) {
    }

    @Override
    public void setLoraDeviceConfigCallBack(int result) {
    }

    @Override
    public void selectLadderFloorCallBack(int result) {
    }

    /**
     * The two overloads differ only in the extra extendedConfig. Overriding one leaves the other
     * empty.
     */
    @Override
    public void readDeviceConfigCallBack(int result, int lockMode, int openDelay, int alarmMode, int sensitivity) {
    }

    @Override
    public void readDeviceConfigCallBack(int result, int lockMode, int openDelay, int alarmMode, int sensitivity, int extendedConfig) {
    }

    @Override
    public void adjustSensitivityCallBack(int result) {
    }

    @Override
    public void connectingDeviceCallBack(int result) {
    }

    @Override
    public void scanDeviceEndCallBack(int result) {
    }

    @Override
    public void setClockCallBack(int result) {
    }

    @Override
    public void readClockCallBack(int result, int year, int month, int day, int hour, int minute, int second) {
    }

    @Override
    public void setCustomCallBack(int result) {
    }

    @Override
    public void readDeviceInfoCallBack(int result, String deviceInfo, int deviceType) {
    }
}
