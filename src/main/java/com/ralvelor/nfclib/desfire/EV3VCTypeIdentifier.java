package com.ralvelor.nfclib.desfire;

/** VC type identifier of the EV3 PICC configuration (SetConfiguration option 5). */
public enum EV3VCTypeIdentifier {
    ;

    private final byte value;

    /**
     * Each constant carries one byte, which getValue returns unchanged.
     */
    EV3VCTypeIdentifier(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }
}
