package com.ralvelor.nfclib.desfire;

/** PICC SetConfiguration payload of DESFire EV2: the option byte and the data of each option. */
public abstract class EV2PICCConfigurationSettings {
    /**
     * Public and mutable. setPCDCap sets it to 5, and other options are assigned directly.
     */
    public byte option;
    public boolean useRandomID;
    public boolean authVCMandatory;
    public boolean pcMandatory;
    public boolean disableFormatCommand;
    public byte[] appDefaultKey = new byte[24];
    public byte appDefaultKeyVersion;
    public byte[] userDefinedATS;
    public byte SAK1;
    public byte SAK2;
    public byte pdCap1_2;
    public byte pdCap2_5;
    public byte pdCap2_6;
    public byte[] vcIID;
    public byte[] isoDFName;
    public byte[] oldIsoDFNameForDamApplication;
    public byte[] newIsoDFNameForDamApplication;

    /** Sets the proximity check capabilities (option 5). */
    public void setPCDCap(byte pdCap1_2, byte pdCap2_5, byte pdCap2_6) {
        this.pdCap1_2 = pdCap1_2;
        this.pdCap2_5 = pdCap2_5;
        this.pdCap2_6 = pdCap2_6;
        // This replaces any option set before, since one payload carries one option.
        this.option = 5;
    }

    /** @return the option byte followed by its data. */
    public abstract byte[] toByteArray();
}
