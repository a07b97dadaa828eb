/*
 * Adapts Android's IsoDep technology to IsoDepConnection, handing every call to the wrapped
 * IsoDep. Each IOException is rethrown as an unchecked CryptoException that keeps the original as
 * its cause and reuses its message. NfcLib.readerFor tries IsoDep first, so a tag that offers
 * IsoDep always gets this adapter, and NfcLib.fits gives it only to DesFireDetector and
 * PlusDetector.
 */
package nfc.card;

import android.nfc.tech.IsoDep;

import exceptions.CryptoException;

import java.io.IOException;

import nfc.connection.IsoDepConnection;

/** The connection to an ISO 14443-4 (IsoDep) tag, such as a MIFARE DESFire card. */
public class IsoDepReader implements IsoDepConnection {

    public final IsoDep isoDep;

    public IsoDepReader(IsoDep isoDep) {
        this.isoDep = isoDep;
    }

    @Override
    public boolean isConnected() {
        return isoDep.isConnected();
    }

    @Override
    public void connect() {
        try {
            isoDep.connect();
        } catch (IOException e) {
            // The rethrown message is null whenever the IOException had none; the cause still
            // carries the stack trace.
            throw new CryptoException(e, e.getMessage());
        }
    }

    @Override
    public void close() {
        try {
            isoDep.close();
        } catch (IOException e) {
            throw new CryptoException(e, e.getMessage());
        }
    }

    @Override
    public byte[] transceive(byte[] data) {
        try {
            return isoDep.transceive(data);
        } catch (IOException e) {
            throw new CryptoException(e, e.getMessage());
        }
    }

    @Override
    public CardInfo getTagInfo() {
        CardInfo cardInfo = new CardInfo();
        // Unlike NfcAReader, this also fills historicalBytes, which only IsoDep exposes.
        cardInfo.uid = isoDep.getTag().getId();
        cardInfo.maxTransceiveLength = isoDep.getMaxTransceiveLength();
        cardInfo.historicalBytes = isoDep.getHistoricalBytes();
        return cardInfo;
    }

    @Override
    public void setTimeout(long timeout) {
        // The cast keeps only the low 32 bits, so a long timeout beyond int range wraps instead of
        // capping at Integer.MAX_VALUE.
        isoDep.setTimeout((int) timeout);
    }
}
