package testsupport;

/** Reads a QR code back: the cipher text decrypted under the key that ends the code. */
public final class QrCodes {
    private QrCodes() {
    }

    /** KeeLoq decryption, the inverse of the cipher's 528 rounds. */
    private static String decrypt(String cipher, String key) {
        long k = 0;
        // The key bytes pack big-endian into 64 bits; the 8-character key from clearText fills it
        // exactly.
        for (byte b : key.getBytes()) {
            k = (k << 8) | (b & 0xFF);
        }
        StringBuilder clear = new StringBuilder();
        // The cipher text must be whole blocks of 8 hex digits, or substring throws.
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

    public static String clearText(String code) {
        // The last 8 characters are the key; a code shorter than that throws.
        String key = code.substring(code.length() - 8);
        return decrypt(code.substring(0, code.length() - 8), key);
    }
}
