package com.ralvelor.nfclib.desfire;

import android.nfc.NdefMessage;

import crypto.AuthKey;

import nfc.card.CardType;
import nfc.connection.IsoDepConnection;

/** A MIFARE DESFire EV1 card. */
public interface IDESFireEV1 {

    /** Native DESFire framing, or the same commands wrapped in ISO 7816-4 APDUs (CLA 0x90). */
    enum CommandSet {
        Native, ISO
    }

    /**
     * DESFireEV2.writeRecord maps these to plain, MAC and encrypted modes, with free access only
     * for Plain.
     */
    enum CommunicationType {
        Plain, MACed, Enciphered
    }

    enum AuthType {
        Native, ISO, AES
    }

    /**
     * The names give the frame size in bytes. DESFireEV2 starts at PICC_FRAME_SIZE_64.
     */
    enum PICCFrameSize {
        PICC_FRAME_SIZE_16, PICC_FRAME_SIZE_24, PICC_FRAME_SIZE_32, PICC_FRAME_SIZE_40, PICC_FRAME_SIZE_48,
        PICC_FRAME_SIZE_64, PICC_FRAME_SIZE_96, PICC_FRAME_SIZE_128, PICC_FRAME_SIZE_256
    }

    /** What the reader tells about the card (the same fields as IMIFAREIdentity's); the arrays are never null. */
    class CardDetails extends IMIFAREIdentity.CardDetails {
    }

    /** GetVersion: the 28 bytes of hardware, software and production data. */
    byte[] getVersion();

    void setCommandSet(CommandSet commandSet);

    IsoDepConnection getReader();

    byte[] getUID();

    CardDetails getCardDetails();

    void formatT4T(int vcTypeFlag);

    void formatT4T(int vcTypeFlag, AuthKey key, byte[] vcUID);

    NdefMessage readNDEF();

    void writeNDEF(NdefMessage message);

    CardType getType();

    byte[] getManufacturerUID();

    boolean isNXP();

    boolean isT4T();

    String getDeliveryType();

    /**
     * DESFireEV1 computes this from byte 5 of getVersion.
     */
    int getTotalMemory();
}
