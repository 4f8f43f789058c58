/*
 * Declares the listener methods an implementer must provide on top of those inherited from
 * BlueLockPubCallBackExt. Each receives an int result, and all of them except scanDeviceCallBack
 * take it as the first parameter, followed by any values read back.
 */
package com.dh.bluelock.callback;

import com.dh.bluelock.object.LEDevice;

public interface BlueLockPubCallBack extends BlueLockPubCallBackExt {

    public void onBleInit(int result);

    /**
     * Here result sits between the found device and its rssi, unlike in every other method.
     */
    public void scanDeviceCallBack(LEDevice device, int result, int rssi);

    public void connectDeviceCallBack(int result, int status);

    public void servicefoundCallBack(int result, int status);

    public void initDevicePasswordCallBack(int result);

    public void modifyDevicePasswordCallBack(int result);

    public void modifyDeviceNamCallBack(int result);

    /**
     * extras is varargs, so a call with no extra strings hands the implementer an empty array.
     */
    public void openCloseDeviceCallBack(int result, int status, String... extras);

    public void openCloseDeviceIICallBack(int result, int status, String... extras);

    public void readInputStatusCallBack(int result, int inputStatus);

    public void readPaswdAndCardKeyCallBack(int result, int keyType, int index, String key, int count);

    public void addPaswdAndCardKeyCallBack(int result);

    public void deletePaswdAndCardKeyCallBack(int result);

    public void configWifiCallBack(int result);

    public void configServerCallBack(int result);

    public void disconnectDeviceCallBack(int result, int status);

    public void resetDeviceCallBack(int result);

    public void registeDeviceCallBack(int result);

    public void readVerInfoCallBack(int result, String hardwareVersion, String softwareVersion, int deviceType);

    public void setDeviceConfigCallBack(int result);

    public void setLoraDeviceConfigCallBack(int result);

    public void selectLadderFloorCallBack(int result);

    /**
     * The two overloads differ only in the trailing extendedConfig int, and a concrete implementer
     * must define both.
     */
    public void readDeviceConfigCallBack(int result, int lockMode, int openDelay, int alarmMode, int sensitivity);

    public void readDeviceConfigCallBack(int result, int lockMode, int openDelay, int alarmMode, int sensitivity, int extendedConfig);

    public void adjustSensitivityCallBack(int result);

    public void connectingDeviceCallBack(int result);

    public void scanDeviceEndCallBack(int result);

    public void setClockCallBack(int result);

    /**
     * The clock arrives as six separate ints after result rather than as a single value.
     */
    public void readClockCallBack(int result, int year, int month, int day, int hour, int minute, int second);

    public void setCustomCallBack(int result);

    public void readDeviceInfoCallBack(int result, String deviceInfo, int deviceType);

}
