/*
 * Adapts an Android MIFARE Classic tag to the IsoDepConnection interface, passing each call to the
 * wrapped tag. Each IOException the tag throws becomes an unchecked CryptoException, so callers
 * need no checked-exception handling.
 */
package com.ralvelor.nfclib.classic;

import exceptions.CryptoException;

import android.nfc.tech.MifareClassic;

import nfc.connection.IsoDepConnection;

import java.io.IOException;

import nfc.card.CardInfo;

public class MifareClassicConnection  implements IsoDepConnection {

    /**
     * Constructor. Stores the given MIFARE Classic tag technology for this connection.
     *
     * @param mifareClassic is the MIFARE Classic tag technology.
     */
    public MifareClassicConnection(MifareClassic mifareClassic) {
        this.mifareClassic = mifareClassic;
    }

    /**
     * The tag object of this connection.
     */
    public MifareClassic mifareClassic;

    @Override
    public boolean isConnected() {
        return mifareClassic.isConnected();
    }

    @Override
    public CardInfo getTagInfo() {
        CardInfo cardInfo = new CardInfo();
        // The card info is built fresh on each call: the UID comes from the underlying tag's ID,
        // and application data is left null.
        cardInfo.maxTransceiveLength = mifareClassic.getMaxTransceiveLength();
        cardInfo.applicationData = null;
        cardInfo.uid = mifareClassic.getTag().getId();
        return cardInfo;
    }

    @Override
    public byte[] transceive(byte[] bytes) {
        try {
            return mifareClassic.transceive(bytes);
        }
        catch (IOException e) {
            // This keeps the IOException as the cause, as connect does.
            throw new CryptoException(e, e.getMessage());
        }
    }

    @Override
    public void close() {
        try {
            mifareClassic.close();
        }
        catch (IOException e) {
            // Unlike transceive and connect, only the message is kept here, not the original
            // exception.
            throw new CryptoException(e.getMessage());
        }
    }

    @Override
    public void setTimeout(long timeout) {
        // The cast keeps the low 32 bits, so 4294967301 becomes 5.
        mifareClassic.setTimeout((int)timeout);
    }

    @Override
    public void connect() {
        try {
            mifareClassic.connect();
        }
        catch (IOException exception) {
            throw new CryptoException(exception, exception.getMessage());
        }
    }
}
