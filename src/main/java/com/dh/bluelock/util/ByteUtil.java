package com.dh.bluelock.util;

import java.util.Arrays;

/**
 * Byte helpers of the broadcast and the scanners.
 */
public final class ByteUtil {
    /**
     * The 8 mask bytes repeat, so byte 9 uses the mask byte at index 1.
     */
    private static final int[] MASK = {0x5A, 0xA5, 0x3C, 0xC3, 0x69, 0x96, 0x0F, 0xF0};

    /** Scrambles a payload given as hex: each byte plus the mask byte of its position. */
    public static String encode(String hex) {
        return BlueLockCodec.toHexString(encodeToBytes(hex));
    }

    public static byte[] encodeToBytes(String hex) {
        byte[] data = BlueLockCodec.hexToBytes(hex);
        for (int i = 0; i < data.length; i++) {
            // The sum wraps to one byte, for example 0xF0 + 0x5A gives 0x4A.
            data[i] = (byte) (data[i] + MASK[i % MASK.length]);
        }
        return data;
    }

    /** The last n bytes as hex. */
    public static String tailToHex(byte[] data, int n) {
        // n larger than the array makes copyOfRange throw.
        return BlueLockCodec.toHexString(Arrays.copyOfRange(data, data.length - n, data.length));
    }
}
