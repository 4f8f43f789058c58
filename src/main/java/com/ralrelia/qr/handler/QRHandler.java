/*
 * Builds one-use user codes. It parses the config's open keys into devices, leaving malformed keys
 * out, and makes a fresh random key. It then hands both with the parameters to CodeBuilder and
 * returns that builder's encrypted text. The only state kept is the context for key parsing and
 * one SecureRandom reused by every call.
 */
package com.ralrelia.qr.handler;

import android.content.Context;

import com.ralrelia.core.bean.Device;
import com.ralrelia.core.bean.QrParams;
import com.ralrelia.qr.section.CodeBuilder;
import com.ralrelia.qr.util.CodeFormatter;
import com.talvelio.api.lling.LLingOpenDoorConfig;
import com.talvelio.api.lling.utils.AppUtils;
import com.talvelio.api.lling.utils.DeviceHelper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * User codes: one use, valid for USER_QR_MINUTES from now, under a fresh key; V5 codes unless
 * the keys are V3.
 */
public class QRHandler {
    private static final int USER_QR_MINUTES = 5;
    private final Context context;
    private final SecureRandom random = new SecureRandom();

    public QRHandler(Context context) {
        this.context = context;
    }

    public String createUserQR(LLingOpenDoorConfig config, int qrType) {
        String[] keys = config.getOpenKeys();
        // The result is copied into a new list because parseKeys returns the subclass type, and a
        // list of it cannot be passed where a List of core Device is expected.
        List<Device> devices = new ArrayList<Device>(new DeviceHelper(context).parseKeys(keys, true));
        // The mask turns the int into its unsigned value, 0 to 0xFFFFFFFF, which always fits 8 hex
        // digits: -1 gives "FFFFFFFF" and 255 gives "000000FF".
        String key = CodeFormatter.toFixedLength(random.nextInt() & 0xFFFFFFFFL, 8);
        // qrType keeps only its last hex digit: 10 gives "A" and 17 gives "1".
        QrParams params = new QrParams(CodeFormatter.toFixedLength(qrType, 1), System.currentTimeMillis(), USER_QR_MINUTES, 1, key);
        // Only the first key decides the version passed to CodeBuilder, so the config must hold at
        // least one key or keys[0] throws.
        return new CodeBuilder(params, devices, AppUtils.isV3Key(keys[0]) ? 1 : 2).getEncryptedData();
    }
}
