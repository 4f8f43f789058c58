package com.ralrelia.core.bean;

/**
 * A device of the V5 codes, which name it by its pseudo code.
 */
public class V5Device extends Device {
    /**
     * Zero when the open key has no sixth, pseudo-code field.
     */
    private final int pseudoCode;

    public V5Device(String serialNumber, int pseudoCode) {
        super(serialNumber);
        this.pseudoCode = pseudoCode;
    }

    public int getPseudoCode() {
        return pseudoCode;
    }
}
