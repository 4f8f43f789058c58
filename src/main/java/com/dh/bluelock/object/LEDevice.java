/*
 * Holds one Bluetooth lock's details and derives its type, id and name lazily from the raw
 * advertised name orgName: characters 0–1 give the type, 2–9 the id and the rest the name. Each
 * deriving getter fills its field only while that field is empty, then caches the result, so
 * non-empty values from setters or a parcel take precedence. Type "12" marks a two-door lock:
 * getDeviceId prefixes the id with D5D6 and records it as master, and getSlaveDeviceId builds the
 * second door's id with D6D5. Instances travel through writeToParcel and readParcel, which share
 * one field order.
 */
package com.dh.bluelock.object;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class LEDevice implements Parcelable {
    public static final Parcelable.Creator CREATOR = new LEDeviceCreator();
    private String params;
    private String userId;
    /**
     * Names shorter than this are not parsed; it is also the end index of the id and the start
     * index of the name.
     */
    private final int DEVICE_NAME_MIN_LENGTH = 10; //设备名称最小长度
    private final String MULTIP_DOOR_DEVICE_TYPE = "12"; //多门锁设备类型值
    private final String MULTIP_DOOR_FIRST_DEVICE_ID_01 = "D5"; //多门锁首次添加时，设备Id首位需要改为D5
    private final String MULTIP_DOOR_FIRST_DEVICE_ID_02 = "D6"; //多门时锁首次添加时，设备第二个Id需要改为D6
    private String id;
    private String deviceId; //去掉设备类型后的设备Id
    private String masterDeviceId;  //多门锁第一路门锁的设备Id
    private String slaveDeviceId;  //多门锁第二路门锁的设备Id
    private String deviceType;
    private String deviceName;
    private String deviceAddr;  //设备配对的Mac地址
    private String deviceAlias;
    private String devicePsw;
    private int visibility;
    private int rssi;
    private int rssiLevel;
    private int bondState;
    private String orgName;  //保存设备原始名称，为解析设备类型、设备名称和设备ID等准备。

    /**
     * Empty strings let the lazy getters treat every derived field as unset.
     */
    public LEDevice() {
        id="";
        deviceId="";
        masterDeviceId="";
        slaveDeviceId="";
        deviceType = "";
        deviceName="";
        deviceAddr="";
        deviceAlias="";
        devicePsw="";
        rssi=0;
        rssiLevel=0;
        bondState=BluetoothDevice.BOND_NONE;
    }

    /**
     * Restores the fields from the parcel in writeToParcel's order without calling this();
     * bondState, params and userId are not parcelled, so they keep Java defaults.
     */
    LEDevice(Parcel in) {
        readParcel(in);
    }

    /**
     * orgName must be non-null since its length is read. A name under ten characters, such as
     * "Lock", becomes the display name with empty type and ids; longer names are left for the
     * getters to split.
     */
    public LEDevice(String deviceAddr, String orgName){
        this();
        this.deviceAddr=deviceAddr;
        this.orgName=orgName;

        //长度<10，不是标准设备名称
        if(orgName.length() < DEVICE_NAME_MIN_LENGTH ){
            deviceName = orgName;
            deviceType = "";
            deviceId = "";
            masterDeviceId = "";
            slaveDeviceId = "";
        }
    }

    public LEDevice(String id, String deviceName, String deviceAddr, String deviceAlias, String devicePsw){
        this();
        this.id=id;
        this.deviceName=deviceName;
        this.deviceAddr=deviceAddr;
        this.devicePsw=devicePsw;
        this.deviceAlias = deviceAlias;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getBondState() {
        return bondState;
    }

    public String getDeviceAddr() {
        return deviceAddr;
    }

    public String getDeviceAlias() {
        return deviceAlias;
    }

    public String getDeviceId() {

        // Example: orgName "12ABCDEFGHLock1" gives "ABCDEFGH" from indices 2 to 9.
        if(deviceId.isEmpty() && orgName != null && orgName.length() >= DEVICE_NAME_MIN_LENGTH){
            deviceId = orgName.substring(2,10);
        }
        //对于多门锁设备，广播中得到的设备Id是第一路门锁Id，加上前缀后记为主设备Id。
        if(getDeviceType() != null && MULTIP_DOOR_DEVICE_TYPE.equals(getDeviceType())){
            if(deviceId != null && deviceId.length() == 8 ){
                deviceId = MULTIP_DOOR_FIRST_DEVICE_ID_01 + MULTIP_DOOR_FIRST_DEVICE_ID_02+ deviceId;
                masterDeviceId = deviceId;
            }
        }

        return deviceId;
    }

    public String getDeviceName() {
        // With the example name, the display name is the tail from index 10, "Lock1".
        if(deviceName.isEmpty() && orgName != null && orgName.length() >= DEVICE_NAME_MIN_LENGTH){
            deviceName = orgName.substring(DEVICE_NAME_MIN_LENGTH,orgName.length());

        }

        return deviceName;
    }

    public String getDevicePsw() {
        return devicePsw;
    }

    public String getDeviceType() {
        //截取设备名称前两位为设备类型
        if(deviceType.isEmpty() && orgName != null && orgName.length() >= DEVICE_NAME_MIN_LENGTH){
            deviceType =  orgName.substring(0,2);
        }

        return deviceType;
    }

    public String getId() {
        return id;
    }

    public String getMasterDeviceId() {
        return masterDeviceId;
    }

    public String getParams() {
        return params;
    }

    public int getRssi() {
        return rssi;
    }

    public int getRssiLevel() {
        return rssiLevel;
    }

    public String getSlaveDeviceId() {
        //对于多门锁，第二个门的设备Id是第一个门的设备Id只是首位变成D6。
        if(slaveDeviceId.isEmpty() && !getDeviceType().isEmpty() && MULTIP_DOOR_DEVICE_TYPE.equals(getDeviceType())){
            slaveDeviceId = MULTIP_DOOR_FIRST_DEVICE_ID_02+ MULTIP_DOOR_FIRST_DEVICE_ID_01 +getDeviceId().substring(4,getDeviceId().length());
        }
        return slaveDeviceId;
    }

    public String getUserId() {
        return userId;
    }

    public int getVisibility() {
        return visibility;
    }

    /**
     * 判断是否是多门锁
     * @return
     */
    public boolean isMultiDoorLock(){
        // Goes through getDeviceType so the type is parsed from orgName if not yet set.
        if(!getDeviceType().isEmpty() && MULTIP_DOOR_DEVICE_TYPE.equals(getDeviceType())){
            return true;
        }
        return false;
    }
    /**
     * Order must match writeToParcel exactly; one value read out of place shifts every later
     * field.
     */
    public void readParcel(Parcel in) {
        id = in.readString();
        deviceName = in.readString();
        deviceType = in.readString();
        deviceId = in.readString();
        masterDeviceId = in.readString();
        slaveDeviceId = in.readString();
        deviceAddr = in.readString();
        deviceAlias = in.readString();
        devicePsw = in.readString();
        visibility = in.readInt();
        rssi = in.readInt();
        rssiLevel = in.readInt();
        orgName = in.readString();

    }

    public void setBondState(int bondState) {
        this.bondState = bondState;
    }

    public void setDeviceAddr(String address) {
        this.deviceAddr = address;
    }

    public void setDeviceAlias(String deviceAlias) {
        this.deviceAlias = deviceAlias;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDevicePsw(String devicePsw) {
        this.devicePsw = devicePsw;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setRssiLevel(int rssiLevel) {
        this.rssiLevel = rssiLevel;
    }

    public void setSlaveDeviceId(String slaveDeviceId) {
        this.slaveDeviceId = slaveDeviceId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public String substring(char[] source, int start, int end) {
        // Copies end - start characters from index start, e.g. "abcdef" with 1 and 4 gives "bcd".
        return new String(source, start, end - start);
    }

    @Override
    public String toString(){
        // Reads fields directly, so derived values show only after their getters have run or they
        // were set.
        return "[ deviceId: " + deviceId + "deviceName: " + deviceName + "deviceAddr: " +
                deviceAddr + "deviceAlias:+ " + deviceAlias + "devicePsw: " + devicePsw +
                "visibility: " + visibility + "rssi:" + rssi + " rssiLevel:" + rssiLevel + "slaveDeviceId: "
                + slaveDeviceId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // orgName is written last so the receiver can still derive any value left empty.
        dest.writeString(id);
        dest.writeString(deviceName);
        dest.writeString(deviceType);
        dest.writeString(deviceId);
        dest.writeString(masterDeviceId);
        dest.writeString(slaveDeviceId);
        dest.writeString(deviceAddr);
        dest.writeString(deviceAlias);
        dest.writeString(devicePsw);
        dest.writeInt(visibility);
        dest.writeInt(rssi);
        dest.writeInt(rssiLevel);
        dest.writeString(orgName);
    }
}
