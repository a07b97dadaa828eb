package com.ralvelor.nfclib.desfire;

/**
 * Holder of the MIFARE Prime card enums shared by the command layer and the settings classes.
 */
public final class MFPCard {

    /**
     * The private constructor keeps the class from being created elsewhere; it only groups the
     * nested enums. APDUFormat has no constants, so null is the only value callers can pass for
     * it.
     */
    private MFPCard() {}

    /** Communication mode of a command or file. */
    public enum CommunicationMode { Plain, MAC, Encrypted, Unknown }

    /** Format in which an APDU command is given (carried by CommandAPDU). */
    public enum APDUFormat {}

    /** Authentication state of the secure messaging session. */
    public enum AuthState { NoAuth, Unknown, AESAuthMode, LRPAuthMode }

    /** Hardware configuration option (SetConfiguration option 0x0B): 0 standard, 1 strong back modulation. */
    public enum HardwareOption { StandardBackModulation, StrongBackModulation }

    /** Random ID type of the PICC configuration. */
    public enum RandomIDType { ISOCompliantRandomID, LegacyRandomID }

    /** Key type of a transaction MAC file. */
    public enum KeyType { AES }
}
