package com.ralrelia.qr.util;

/**
 * Number formats of the code sections.
 */
public final class CodeFormatter {
    /** Upper-case hex of the number, zero-padded to the length; a longer one keeps its last digits. */
    public static String toFixedLength(long number, int length) {
        // A negative number gives 16 digits of two's complement, so -1 at length 8 gives
        // "FFFFFFFF".
        String hex = Long.toHexString(number).toUpperCase();
        if (hex.length() > length) {
            // Keeps the low digits: 0x12345 at length 4 gives "2345".
            return hex.substring(hex.length() - length);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = hex.length(); i < length; i++) {
            sb.append('0');
        }
        return sb.append(hex).toString();
    }

    /** A serial-number difference as upper-case hex without padding. */
    public static String toCode(long number) {
        return Long.toHexString(number).toUpperCase();
    }

    /** The seconds of the begin time that whole minutes leave out (0 to 59). */
    public static int calcBeginSpace(long beginTime) {
        // 125000 ms is 125 s, which leaves 5.
        return (int) (beginTime / 1000 % 60);
    }

    /** The seconds of a validity in seconds that whole minutes leave out (0 to 59). */
    public static int calcEndSpace(int expire) {
        // 150 s leaves 30.
        return expire % 60;
    }
}
