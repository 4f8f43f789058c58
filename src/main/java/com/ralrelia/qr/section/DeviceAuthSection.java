/*
 * Encodes the other hosts' serials relative to the chosen host. The last 12 characters of each
 * serial are read as hex and the chosen host's value is subtracted. Each distinct nonzero
 * difference is written as an optional "0" sign mark plus CodeFormatter.toCode of its magnitude,
 * prefixed by that text's length, and the joined entries get a 3-wide total-length prefix.
 */
package com.ralrelia.qr.section;

import com.talvelio.api.lling.utils.LogUtils;
import com.ralrelia.core.bean.Device;
import com.ralrelia.qr.util.CodeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 真实主机授权段
 */
public class DeviceAuthSection extends Section{

    /**
     * 其它主机序列号后12位
     */
    private List<String> serialNumbers;

    private StringBuilder encodedDiffs;
    private String lengthPrefix;
    // content = lengthPrefix + encodedDiffs
    private String randomSerial;

    /**
     * @param randomDevice 随机选取的主机序列号
     * @param devices 其它主机
     */
    public DeviceAuthSection(String randomDevice, List<Device> devices) {
        LogUtils.log("DeviceAuthSection devices.size="+devices.size());

        // 随机主机序列号后12位
        randomSerial = randomDevice.substring(randomDevice.length() - 12);
        serialNumbers = new ArrayList<>();
        for (Device device : devices) {
            String tmp = device.getSerialNumber();
            serialNumbers.add(tmp.substring(tmp.length() - 12));
        }
        encodedDiffs = new StringBuilder();

        String zeroPrefix = "";
        List<Long> unique = new ArrayList<Long>();

        LogUtils.log("Random SN="+randomSerial);
        for (String sn : serialNumbers) {
            LogUtils.log("** SN="+sn);
            // A non-hex character makes parseLong throw NumberFormatException; 12 hex digits
            // always fit in a long.
            long serialNumber = Long.parseLong(sn,16);
            long diff = serialNumber - Long.parseLong(randomSerial,16);
            // Example, with the chosen serial ending in 10: a serial ending in 13 gives diff 3
            // with no prefix, one ending in 0E gives -2, stored as "0" plus the code of 2, and an
            // equal serial or a repeated diff is skipped.
            if(diff == 0) {
                zeroPrefix = "";
                continue;
            }else if(diff < 0) {
                // 负差值以前缀"0"标记
                zeroPrefix = "0";
            }
            if(unique.contains(diff)) {
                zeroPrefix = "";
                continue;
            }else {
                unique.add(diff);
            }

            // 两串序列号求差后编码，前置编码长度
            String encodedDiff = zeroPrefix + CodeFormatter.toCode(Math.abs(diff));
            encodedDiffs.append(CodeFormatter.toFixedLength(encodedDiff.length(), 1) + encodedDiff);
            zeroPrefix = "";
        }

        // prepend length
        lengthPrefix = CodeFormatter.toFixedLength(encodedDiffs.toString().length(), 3);
        content = lengthPrefix + encodedDiffs.toString();
        LogUtils.log("DeviceAuthSection.content="+content);
    }
}
