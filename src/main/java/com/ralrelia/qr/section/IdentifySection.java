package com.ralrelia.qr.section;

/**
 * 标识段: the mark that says what kind of code follows.
 */
public class IdentifySection extends Section {
    public IdentifySection(String identifyCode) {
        content = identifyCode;
        // The length follows the mark, so marks of any length pass unchanged.
        length = content.length();
    }
}
