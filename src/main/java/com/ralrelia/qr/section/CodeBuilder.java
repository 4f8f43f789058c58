/*
 * Builds the encrypted payload of a QR code from QrParams and a device list, using one of two
 * layouts chosen in the constructor. Each path creates section objects and joins their content
 * strings in a fixed order. It then pads the text with "0" to a multiple of eight characters and
 * encrypts it with LKeeloqUtils under the key from qrParams. The result stored is the cipher text
 * followed by the key text, and getEncryptedData only returns what the constructor already built.
 */
package com.ralrelia.qr.section;

import com.talvelio.ddkm.LKeeloq.LKeeloqUtils;
import com.talvelio.api.lling.utils.LogUtils;
import com.ralrelia.core.bean.Device;
import com.ralrelia.core.bean.QrParams;

import java.util.List;

/**
 * <p>
 *     标准 CODE QR
 * </p>
 */
public class CodeBuilder {
    /**
     * 标识
     */
    private IdentifySection identifySection;

    /**
     * 配置段
     */
    private ConfigSection configSection;

    /**
     * 授权设备段
     */
    private DeviceAuthSection deviceAuthSection;

    /**
     * 楼层段
     */
    private StoreyAuthSection storeyAuthSection;

    /**
     * 密钥段
     */
    private KeySection keySection;

    /**
     * code数据
     */
    private String data;

    /**
     * 密文 + key
     */
    private String encryptedData;


    /**
     * Set only by buildV5Data, as is pseudoCodeSection; configSection and deviceAuthSection are
     * set only by buildV3Data, so the other path's fields stay null.
     */
    private V5ConfigSection v5ConfigSection;
    private PseudoCodeSection pseudoCodeSection;

    /**
     * Constructor
     * @param qrParams QrParams
     * @param deviceList 设备列表
     * @param code 2 生成V5数据，其它生成V3数据
     */
    public CodeBuilder(QrParams qrParams, List<Device> deviceList, int code) {

        // Any code other than 2, including 0 or negative values, falls through to the V3 layout.
        switch (code) {
            case 2:
                buildV5Data(qrParams, deviceList);
                break;
            default:
                buildV3Data(qrParams, deviceList);
        }
    }

    private void buildV3Data(QrParams qrParams, List<Device> deviceList) {
        identifySection = new IdentifySection(qrParams.getIdentifyCode()); // qrcode标识
        // 取出第一个设备作为随机主机
        Device randomDevice = deviceList.get(0);
        // Removing the chosen device changes the caller's list, so deviceAuthSection gets only the
        // other devices; an empty list already fails at get(0) with IndexOutOfBoundsException.
        deviceList.remove(randomDevice);
        configSection = new ConfigSection(qrParams, randomDevice.getSerialNumber());   // qrcode配置
        // Passes the chosen host's full serial; DeviceAuthSection encodes every other serial as a
        // difference from it.
        deviceAuthSection = new DeviceAuthSection(randomDevice.getSerialNumber(), deviceList);    // 真实主机授权
        storeyAuthSection = new StoreyAuthSection(qrParams.getStoreyMode(), qrParams.getStoreys(), qrParams.getStoreyExtra()); // 楼层段
        keySection = new KeySection(qrParams.getKey());   // 密钥段

        StringBuilder sNo = new StringBuilder();
        // The append order fixes the field order of the plaintext: identify, config, device auth,
        // storey.
        sNo.append(identifySection.getContent());
        LogUtils.logTag("LHYYYYYYYYYY", "-------identifySection:" + identifySection.getContent() + "size:" + identifySection.getContent().length());
        sNo.append(configSection.getContent());
        LogUtils.logTag("LHYYYYYYYYYY", "-------configSection:" + configSection.getContent() + "size:" + configSection.getContent().length());
        sNo.append(deviceAuthSection.getContent());
        LogUtils.logTag("LHYYYYYYYYYY", "-------deviceAuthSection:" + deviceAuthSection.getContent() + "size:" + deviceAuthSection.getContent().length());
        sNo.append(storeyAuthSection.getContent());
        LogUtils.logTag("LHYYYYYYYYYY", "-------storeyAuthSection:" + storeyAuthSection.getContent() + "size:" + storeyAuthSection.getContent().length());

        // 未encrypted data 补0
        while(sNo.toString().length() % 8 != 0) {
            // Example: 45 characters of section text get three "0"s to reach 48; text whose length
            // is already a multiple of eight gets none.
            sNo.append("0");
        }

        // prepare data for encryption
        data = sNo.toString();
        LogUtils.log("data = " + data);

        // 结果流
        byte[] result = new byte[1024];

        // 加密 (encryption data  1024)
        int cipherSize = LKeeloqUtils.encrypt(data.getBytes(), data.length(), qrParams.getKey().getBytes(), result);

        // The returned count is taken as the number of valid bytes in the fixed 1024-byte result
        // buffer, decoded with the platform default charset.
        String cipher = new String(result, 0, cipherSize);

        encryptedData = cipher + qrParams.getKey(); // append encryption key at the end
    }

    /**
     * Runs the same pipeline as buildV3Data but with V5ConfigSection and PseudoCodeSection, puts
     * storey before the pseudo-code section, and passes the device list whole without picking or
     * removing a host.
     */
    private void buildV5Data(QrParams qrParams, List<Device> devices) {
        identifySection = new IdentifySection(qrParams.getIdentifyCode());
        v5ConfigSection = new V5ConfigSection(qrParams);
        storeyAuthSection = new StoreyAuthSection(qrParams.getStoreyMode(), qrParams.getStoreys(), qrParams.getStoreyExtra());
        pseudoCodeSection = new PseudoCodeSection(devices);
        keySection = new KeySection(qrParams.getKey());
        StringBuilder sNo = new StringBuilder();
        sNo.append(identifySection.getContent());
        LogUtils.logTag("LHYYYYYYYYYY", "----V5----identifySection:" + identifySection.getContent() + "size:" + identifySection.getContent().length());
        sNo.append(v5ConfigSection.getContent());
        LogUtils.logTag("LHYYYYYYYYYY", "----V5---mV5ConfigSection:" + v5ConfigSection.getContent() + "size:" + v5ConfigSection.getContent().length());
        sNo.append(storeyAuthSection.getContent());
        LogUtils.logTag("LHYYYYYYYYYY", "----V5---storeyAuthSection:" + storeyAuthSection.getContent() + "size:" + storeyAuthSection.getContent().length());
        sNo.append(pseudoCodeSection.getContent());
        LogUtils.logTag("LHYYYYYYYYYY", "----V5---mPseudoCodeSection:" + pseudoCodeSection.getContent() + "size:" + pseudoCodeSection.getContent().length());

        // 未encrypted data 补0
        while(sNo.toString().length() % 8 != 0) {
            sNo.append("0");
        }

        // prepare data for encryption
        data = sNo.toString();
        LogUtils.log("data = " + data);

        // 结果流
        byte[] result = new byte[1024];

        // 加密 (encryption data  1024)
        int cipherSize = LKeeloqUtils.encrypt(data.getBytes(), data.length(), qrParams.getKey().getBytes(), result);

        String cipher = new String(result, 0, cipherSize);

        encryptedData = cipher + qrParams.getKey(); // append encryption key at the end
    }

    /**
     * 获取加密数据
     *
     * @return String
     */
    public String getEncryptedData() {
        // Returns the string built in the constructor, logging it on each call.
        LogUtils.log("getEncryptData=" + encryptedData);
        return encryptedData;
    }
}
