package com.ralvelor.nfclib.plus;

/** A MIFARE Plus card's GetVersion. */
public interface e_2 {

    /** The version bytes without status bytes. */
    byte[] e();
}
