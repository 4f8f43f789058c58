package com.ralrelia.qr.handler;

import android.content.Context;

import com.ralrelia.core.bean.Device;
import com.ralrelia.core.bean.QrParams;
import com.ralrelia.qr.section.CodeBuilder;
import com.talvelio.api.lling.utils.DeviceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Door-control codes for V3 open keys.
 */
public final class QRUtils {
    /**
     * @param openDoorKey the mark the code starts with
     * @param devIds      the V3 open keys of the doors it opens
     * @param count       how many times it opens
     * @param start       minutes from now until it is valid
     * @param period      minutes it stays valid
     * @param remark      the cipher key, 8 characters
     * @return the cipher text followed by the key
     */
    public static String createDoorControlQR(Context context, String openDoorKey, List<String> devIds,
                                             int count, int start, int period, String remark) {
        // Invalid keys are left out, so a code may name fewer doors than devIds lists.
        List<Device> devices = new ArrayList<Device>(
                new DeviceHelper(context).parseKeys(devIds.toArray(new String[devIds.size()]), true));
        // A start of 10 minutes sets the begin time to now plus 600000 ms; period goes in as the
        // expire in minutes.
        QrParams params = new QrParams(openDoorKey, System.currentTimeMillis() + start * 60000L, period, count, remark);
        // Always built as version 1, whatever the keys.
        return new CodeBuilder(params, devices, 1).getEncryptedData();
    }
}
