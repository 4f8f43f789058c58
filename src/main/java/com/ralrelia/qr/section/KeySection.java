package com.ralrelia.qr.section;

/**
 * 密钥段: the cipher key, appended in the clear after the cipher.
 */
public class KeySection extends Section {
    public KeySection(String key) {
        content = key;
        // Any key length is accepted here; no check for 8 characters.
        length = content.length();
    }
}
