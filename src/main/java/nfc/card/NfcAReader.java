/*
 * Adapts Android's NfcA technology to IsoDepConnection. Each call goes straight to the wrapped
 * NfcA, and each IOException becomes a CryptoException that keeps the original as its cause.
 * NfcLib.readerFor falls back to this adapter only when the tag offers none of IsoDep,
 * MifareClassic or NfcV, and NfcLib.fits then gives it only to UltralightCardResolver.
 */
package nfc.card;

import android.nfc.tech.NfcA;

import exceptions.CryptoException;

import java.io.IOException;

import nfc.connection.IsoDepConnection;

/** The connection to an NfcA (ISO 14443-3A) tag, such as a MIFARE Ultralight or NTAG. */
public class NfcAReader implements IsoDepConnection {

    public final NfcA nfcA;

    public NfcAReader(NfcA nfcA) {
        this.nfcA = nfcA;
    }

    @Override
    public boolean isConnected() {
        return nfcA.isConnected();
    }

    @Override
    public void connect() {
        try {
            nfcA.connect();
        } catch (IOException e) {
            throw new CryptoException(e, e.getMessage());
        }
    }

    @Override
    public void close() {
        try {
            nfcA.close();
        } catch (IOException e) {
            throw new CryptoException(e, e.getMessage());
        }
    }

    @Override
    public byte[] transceive(byte[] data) {
        try {
            return nfcA.transceive(data);
        } catch (IOException e) {
            throw new CryptoException(e, e.getMessage());
        }
    }

    @Override
    public CardInfo getTagInfo() {
        // NfcA has no historical bytes, so the CardInfo returned here leaves that field at its
        // default.
        CardInfo cardInfo = new CardInfo();
        cardInfo.uid = nfcA.getTag().getId();
        cardInfo.maxTransceiveLength = nfcA.getMaxTransceiveLength();
        return cardInfo;
    }

    @Override
    public void setTimeout(long timeout) {
        // A long beyond int range wraps when cast, just as in IsoDepReader.
        nfcA.setTimeout((int) timeout);
    }
}
