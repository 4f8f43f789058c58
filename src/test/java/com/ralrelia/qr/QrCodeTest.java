package com.ralrelia.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralrelia.core.bean.Device;
import com.ralrelia.qr.handler.QRHandler;
import com.ralrelia.qr.handler.QRUtils;
import com.ralrelia.qr.section.DeviceAuthSection;
import com.talvelio.api.lling.LLingOpenDoorConfig;
import com.talvelio.api.lling.exception.LLingException;
import com.talvelio.ddkm.LKeeloq.LKeeloqUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {
    /** KeeLoq decryption, the inverse of the cipher's 528 rounds. */
    private static String decrypt(String cipher, String key) {
        long k = 0;
        for (byte b : key.getBytes()) {
            k = (k << 8) | (b & 0xFF);
        }
        StringBuilder clear = new StringBuilder();
        for (int i = 0; i < cipher.length(); i += 8) {
            int x = (int) Long.parseLong(cipher.substring(i, i + 8), 16);
            for (int r = 0; r < 528; r++) {
                int idx = (x >>> 0 & 1) | (x >>> 8 & 1) << 1 | (x >>> 19 & 1) << 2 | (x >>> 25 & 1) << 3 | (x >>> 30 & 1) << 4;
                int b = (x >>> 31 & 1) ^ (x >>> 15 & 1) ^ (0x3A5C742E >>> idx & 1) ^ (int) (k >>> ((15 - r) & 63) & 1);
                x = (x << 1) | b;
            }
            clear.append(String.format("%08X", x));
        }
        return clear.toString();
    }

    private static String clearText(String code) {
        String key = code.substring(code.length() - 8);
        return decrypt(code.substring(0, code.length() - 8), key);
    }

    @Test
    public void keeloqMatchesThePublishedVector() {
        byte[] result = new byte[8];
        byte[] key = {0x5C, (byte) 0xEC, 0x67, 0x01, (byte) 0xB7, (byte) 0x9F, (byte) 0xD9, 0x49};
        assertEquals(8, LKeeloqUtils.encrypt("F741E2DB".getBytes(), 8, key, result));
        assertEquals("E44F4CDF", new String(result));
    }

    @Test
    public void v3DoorControlCode() {
        String code = QRUtils.createDoorControlQR(RuntimeEnvironment.getApplication(), "1",
                Arrays.asList("3:3:AB0000000100:D1:s1", "3:3:AB0000000105:D2:s2", "3:1:AB00000000F0:D3:s3"),
                3, 0, 60, "123456AA");
        assertTrue(code.endsWith("123456AA"));
        String clear = clearText(code);
        assertEquals(0, clear.length() % 8);
        assertEquals("1", clear.substring(0, 1));
        assertEquals("5", clear.substring(1, 2));
        assertEquals("AB0000000100", clear.substring(2, 14));
        assertEquals(Long.toHexString(System.currentTimeMillis() / 60000).toUpperCase().substring(0, 5), clear.substring(14, 19));
        assertEquals("03C" + "03" + "0" + "0", clear.substring(21, 28));
        assertEquals("FFFF", clear.substring(39, 43));
        assertEquals("006" + "15" + "3010", clear.substring(43, 52));
        assertEquals("000", clear.substring(52, 55));
        assertTrue(clear.substring(55).matches("0*"));
    }

    @Test
    public void v5UserCodeListsPseudoCodesInAscendingDifferences() {
        LLingOpenDoorConfig config = new LLingOpenDoorConfig(2, new String[]{
                "5:3:AB0000000100:D1:s1:30", "5:3:AB0000000200:D2:s2:10", "5:3:AB0000000300:D3:s3:25"});
        String clear = clearText(new QRHandler(RuntimeEnvironment.getApplication()).createUserQR(config, 3));
        assertEquals("3", clear.substring(0, 1));
        assertEquals("01" + "00" + "01", clear.substring(1, 7));
        assertEquals("000" + "006" + "1A1F15", clear.substring(36, 48).toUpperCase());
    }

    @Test
    public void deviceAuthDiffsMarkNegativesAndDropRepeatsAndTheHost() {
        DeviceAuthSection section = new DeviceAuthSection("00000000000100", Arrays.asList(
                new Device("000000000105"), new Device("0000000000F0"), new Device("FF000000000105"), new Device("000000000100")));
        assertEquals("006" + "15" + "3010", section.getContent());
    }

    @Test
    public void openDoorConfigRejectsUnknownTypesAndEmptyKeys() {
        for (int type : new int[]{0, 3, 13}) {
            try {
                new LLingOpenDoorConfig(type, new String[]{"k"}, null);
                fail("type " + type);
            } catch (LLingException expected) {
            }
        }
        try {
            new LLingOpenDoorConfig(1, new String[0], null);
            fail("empty keys");
        } catch (LLingException expected) {
        }
        assertEquals(12, new LLingOpenDoorConfig(12, new String[]{"k"}, null).getType());
    }
}
