package com.ralvelor.nfclib.plus;

/** A MIFARE Plus card's GetVersion. */
public interface IPlusCard {

    /** The version bytes without status bytes. */
    byte[] getVersion();
}
