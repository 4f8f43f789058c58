package com.dh.bluelock.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Block encryption of hex text with the algorithm, mode and padding that BlueLockCodec names.
 */
public final class CipherUtils {
    private static final byte[] KEY = BlueLockCodec.hexToBytes("3A6F0C5D91B27E48D40F6A1325C8E97B");
    /**
     * 32 hex characters are one 16-byte block.
     */
    private static final int BLOCK_HEX = 32;

    /** Pads hex text with zeros to whole 16-byte blocks, at least one. */
    public static String toCipherInput(String hex) {
        StringBuilder sb = new StringBuilder(hex);
        // Empty input still gives one block of 32 zeros; 40 characters grow to 64.
        while (sb.length() == 0 || sb.length() % BLOCK_HEX != 0) {
            sb.append('0');
        }
        return sb.toString();
    }

    /** Encrypts hex text, padded to whole blocks, and returns the cipher as upper-case hex. */
    public static String encrypt(String hex) {
        try {
            // The transformation is assembled from the three names BlueLockCodec gives.
            Cipher cipher = Cipher.getInstance(BlueLockCodec.getCipherAlgorithm() + "/"
                    + BlueLockCodec.getCipherMode() + "/" + BlueLockCodec.getPaddingMode());
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, BlueLockCodec.getCipherAlgorithm()));
            return BlueLockCodec.toHexString(cipher.doFinal(BlueLockCodec.hexToBytes(toCipherInput(hex))));
        } catch (GeneralSecurityException e) {
            // Checked cipher failures surface as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    /** Turns a text secret into one block of hex input. */
    public static String encode(String text) {
        // For example "pw" becomes "7077" followed by 28 zeros; text over 16 bytes gives more than
        // one block.
        return toCipherInput(BlueLockCodec.toHexString(text.getBytes(StandardCharsets.UTF_8)));
    }
}
