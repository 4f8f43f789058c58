/*
 * Checks the QR builders by exact substrings of the clear text that QrCodes.clearText recovers. It
 * also checks LKeeloqUtils.encrypt against a fixed vector, the device-difference section on its
 * own, and the config constructor's argument checks. Any change to field width or order in the
 * builders shows up here as a failed position.
 */
package com.ralrelia.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static testsupport.QrCodes.clearText;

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
    @Test
    public void keeloqMatchesThePublishedVector() {
        byte[] result = new byte[8];
        byte[] key = {0x0C, (byte) 0x90, 0x2A, 0x46, (byte) 0x82, (byte) 0xEC, (byte) 0xFD, 0x47};
        // encrypt returns the count of bytes it wrote, eight for one eight-byte block.
        assertEquals(8, LKeeloqUtils.encrypt("F741E2DB".getBytes(), 8, key, result));
        assertEquals("E44F4CDF", new String(result));
    }

    @Test
    public void v3DoorControlCode() {
        // The code embeds the current minute; it is read before and after the call so that
        // crossing a minute boundary still passes.
        long before = System.currentTimeMillis() / 60000;
        String code = QRUtils.createDoorControlQR(RuntimeEnvironment.getApplication(), "1",
                Arrays.asList("3:3:AB0000000100:D1:s1", "3:3:AB0000000105:D2:s2", "3:1:AB00000000F0:D3:s3"),
                3, 0, 60, "123456AA");
        assertTrue(code.endsWith("123456AA"));
        String clear = clearText(code);
        // The clear text fills whole eight-character blocks.
        assertEquals(0, clear.length() % 8);
        assertEquals("1", clear.substring(0, 1));
        assertEquals("5", clear.substring(1, 2));
        assertEquals("AB0000000100", clear.substring(2, 14));
        String time = clear.substring(14, 19);
        assertTrue(time, time.equals(Long.toHexString(before).toUpperCase().substring(0, 5))
                || time.equals(Long.toHexString(System.currentTimeMillis() / 60000).toUpperCase().substring(0, 5)));
        // 03C is 60 in hex, from the 60 argument, and 03 is the 3 passed before 0 and 60.
        assertEquals("03C" + "03" + "0" + "0", clear.substring(21, 28));
        assertEquals("FFFF", clear.substring(39, 43));
        // This is the same section deviceAuthDiffsMarkNegativesAndDropRepeatsAndTheHost expects
        // for these two extra devices.
        assertEquals("006" + "15" + "3010", clear.substring(43, 52));
        assertEquals("000", clear.substring(52, 55));
        // The remainder is zero padding up to the block size.
        assertTrue(clear.substring(55).matches("0*"));
    }

    @Test
    public void v5UserCodeListsPseudoCodesInAscendingDifferences() {
        LLingOpenDoorConfig config = new LLingOpenDoorConfig(2, new String[]{
                "5:3:AB0000000100:D1:s1:30", "5:3:AB0000000200:D2:s2:10", "5:3:AB0000000300:D3:s3:25"});
        String clear = clearText(new QRHandler(RuntimeEnvironment.getApplication()).createUserQR(config, 3));
        assertEquals("3", clear.substring(0, 1));
        assertEquals("01" + "00" + "01", clear.substring(1, 7));
        // Upper-casing makes the comparison independent of the hex letter case the builder emits.
        assertEquals("000" + "006" + "1A1F15", clear.substring(36, 48).toUpperCase());
    }

    @Test
    public void deviceAuthDiffsMarkNegativesAndDropRepeatsAndTheHost() {
        DeviceAuthSection section = new DeviceAuthSection("00000000000100", Arrays.asList(
                new Device("000000000105"), new Device("0000000000F0"), new Device("FF000000000105"), new Device("000000000100")));
        // Against host 100, device 105 differs by +5 and F0 by -0x10. FF000000000105 ends like the
        // first device and 000000000100 is the host, so neither adds to 006 15 3010.
        assertEquals("006" + "15" + "3010", section.getContent());
    }

    @Test
    public void openDoorConfigRejectsUnknownTypesAndEmptyKeys() {
        // Types 0, 3 and 13 are refused; 12 is accepted, as the last line shows.
        for (int type : new int[]{0, 3, 13}) {
            try {
                new LLingOpenDoorConfig(type, new String[]{"k"}, null);
                fail("type " + type);
            } catch (LLingException expected) {
            }
        }
        try {
            // An empty key array is refused even for a valid type.
            new LLingOpenDoorConfig(1, new String[0], null);
            fail("empty keys");
        } catch (LLingException expected) {
        }
        assertEquals(12, new LLingOpenDoorConfig(12, new String[]{"k"}, null).getType());
    }
}
