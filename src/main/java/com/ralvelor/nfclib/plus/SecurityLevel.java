package com.ralvelor.nfclib.plus;

/** The security level a MIFARE Plus card answers in. */
public enum SecurityLevel {
    /**
     * Declaration order fixes ordinal(): SL3 is 0, SL0 is 1, UNKNOWN is 2.
     */
    SL3, SL0, UNKNOWN
}
