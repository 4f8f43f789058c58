package com.ralrelia.qr.section;

/**
 * One section of a code's clear text.
 */
public abstract class Section {
    /**
     * Empty until a subclass constructor sets it; length must follow content.
     */
    protected String content = "";
    protected int length;

    public String getContent() {
        return content;
    }
}
