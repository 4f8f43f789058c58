package com.ralrelia.core.bean;

/**
 * What a code says besides its devices. Vendor, product and device class are bits (0 or 1); begin
 * time is in ms; expire is in minutes (head type 0) or seconds (head type 1); the key has 8
 * characters.
 */
public class QrParams {
    private String identifyCode;
    /**
     * The class has no setters, so these defaults, the zero flag, head type and storey mode, and
     * the empty storey list hold for every instance.
     */
    private int vendorId = 1;
    private int productId = 0;
    private int deviceClass = 1;
    private long beginTime;
    private int expire;
    private int useTime;
    private int flagCode;
    private int headType;
    private int storeyMode;
    private int[] storeys = new int[0];
    private String storeyExtra = "";
    private String key;

    /**
     * beginTime is absolute ms since the epoch; expire, useTime and key are stored unchecked.
     */
    public QrParams(String identifyCode, long beginTime, int expire, int useTime, String key) {
        this.identifyCode = identifyCode;
        this.beginTime = beginTime;
        this.expire = expire;
        this.useTime = useTime;
        this.key = key;
    }

    public String getIdentifyCode() {
        return identifyCode;
    }

    public int getVendorId() {
        return vendorId;
    }

    public int getProductId() {
        return productId;
    }

    public int getDeviceClass() {
        return deviceClass;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public int getExpire() {
        return expire;
    }

    public int getUseTime() {
        return useTime;
    }

    public int getFlagCode() {
        return flagCode;
    }

    public int getHeadType() {
        return headType;
    }

    public int getStoreyMode() {
        return storeyMode;
    }

    public int[] getStoreys() {
        return storeys;
    }

    public String getStoreyExtra() {
        return storeyExtra;
    }

    public String getKey() {
        return key;
    }
}
