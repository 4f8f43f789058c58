package com.dh.bluelock.util;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * Short digests for display codes.
 */
public final class HashHelper {
    /** CRC-32 of the text, cut to 28 bits so that it parses as a positive int: at most 7 hex digits. */
    public static String hash(String text) {
        CRC32 crc = new CRC32();
        crc.update(text.getBytes(StandardCharsets.UTF_8));
        // Masking keeps the low 28 bits in lower-case hex: a CRC of 0xCBF43926 gives "bf43926".
        return Long.toHexString(crc.getValue() & 0xFFFFFFFL);
    }
}
