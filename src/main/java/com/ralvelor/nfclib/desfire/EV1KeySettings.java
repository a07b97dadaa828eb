package com.ralvelor.nfclib.desfire;

/** Base of the DESFire key-settings types: each gives its card byte form. */
public abstract class EV1KeySettings {

    /**
     * Returns the settings as the bytes sent to the card. EV1PICCKeySettings gives a single byte.
     */
    public abstract byte[] toByteArray();
}
