/*
 * Encodes the V5 devices' pseudo codes as a delta list. Codes are sorted ascending, and each is
 * written as its difference from the previous one, the first from 0, in lowercase hex. Each delta
 * is preceded by one hex digit giving that hex text's length, and the list is prefixed by its
 * length as a 3-wide field.
 */
package com.ralrelia.qr.section;

import com.talvelio.api.lling.utils.LogUtils;
import com.ralrelia.core.bean.Device;
import com.ralrelia.core.bean.V5Device;
import com.ralrelia.qr.util.CodeFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PseudoCodeSection extends Section {
    private int previousCode = 0;
    private int codeDelta;
    private int currentCode;

    private List<Device> devices;
    private List<V5Device> v5Devices;
    private List<Integer> codes;

    public PseudoCodeSection(List<Device> devices) {
        this.devices = devices;
        v5Devices = new ArrayList<>();
        codes = new ArrayList<>();
        for (Device device : devices) {
            // Each device must be a V5Device, or this cast throws ClassCastException.
            V5Device v5Device = (V5Device) device;
            codes.add(v5Device.getPseudoCode());
            LogUtils.logTag("LHYYYYYYYYYY", "----V5----LLingV5Device----:" + v5Device.getPseudoCode());
        }
        StringBuilder pseudoCode = new StringBuilder();
        StringBuilder pcInfo = new StringBuilder();
        Collections.sort(codes);
        // 按升序记录相邻编码的差值：差值十六进制位数 + 差值
        for (int i = 0; i < codes.size(); i++) {
            int code = codes.get(i);
            currentCode = code;
            // Example: codes 5, 20, 18 sort to 5, 18, 20, giving deltas 5, d, 2 and pcInfo
            // "151d12" of length 6; two equal codes give delta "0", written as "10".
            codeDelta = currentCode - previousCode;
            String hexCode = Integer.toHexString(codeDelta);
            pcInfo.append(Integer.toHexString(hexCode.length()));
            pcInfo.append(hexCode);
            previousCode = code;
        }
        LogUtils.logTag("LHYYYYYYYYYY", "----V5----pcInfo:" + pcInfo + "size:" + pcInfo.length() + codes);
        pseudoCode.append(CodeFormatter.toFixedLength(pcInfo.length(), 3));
        pseudoCode.append(pcInfo);
        LogUtils.logTag("LHYYYYYYYYYY", "----V5----pseudoCode:" + pseudoCode + "size:" + pseudoCode.length());
        content = pseudoCode.toString();
        length = content.length();
    }

}
