/*
 * Represents a DESFire EV1 card reached through the service locator. Identity calls (reader, UID,
 * card details) go to an MFPGetUID helper. GetVersion is framed by hand here, in native or ISO
 * form, and sent through the locator's fallback object. NDEF, format and card-UID operations go to
 * MFPNdefHelper or to the MIFARE-Prime command controller. The commandSet field picks the
 * GetVersion framing and can change between calls. isNXP and getTotalMemory each run a full
 * GetVersion exchange on every call rather than caching its result.
 */
package com.ralvelor.nfclib.desfire;

import android.nfc.NdefMessage;
import android.nfc.tech.NfcA;

import app.update.PlayCoreDelegate;

import crypto.AuthKey;

import exceptions.CardCommunicationException;
import exceptions.CryptoException;
import exceptions.SecureMessagingException;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import nfc.card.CardInfo;
import nfc.card.CardSession;
import nfc.card.CardType;
import nfc.card.IsoDepReader;
import nfc.card.ServiceLocator;
import nfc.connection.IsoDepConnection;

/** A MIFARE DESFire EV1 card, reached through the modules' reader. */
public class DESFireEV1 implements IDESFireEV1 {

    public final ServiceLocator modulesObj;
    /**
     * getVersion reads this on every loop pass, so switching it with setCommandSet changes the
     * framing of the next exchange.
     */
    public CommandSet commandSet = CommandSet.Native;
    public AuthKey sessionKey;
    public boolean mIsAuthenticated;
    /**
     * Stays -1 until an authentication records a key number; DESFireEV2.authenticateEV2First is
     * the setter shown.
     */
    public int mCurrentKeyNo = -1;
    public AuthType mCurrentAuth;
    private final MFPGetUID uidHelper;

    public DESFireEV1(ServiceLocator locator) {
        this.modulesObj = locator;
        // getReader and getUID only delegate to this helper, which is built from the same locator.
        this.uidHelper = new MFPGetUID(locator);
    }

    @Override
    public IsoDepConnection getReader() {
        return uidHelper.getReader();
    }

    @Override
    public byte[] getUID() {
        return uidHelper.getUID();
    }

    @Override
    public CardDetails getCardDetails() {
        CardDetails details = new CardDetails();
        IsoDepConnection reader = getReader();
        CardInfo info = reader.getTagInfo();
        details.uid = info.uid;
        details.maxTranscieveLength = info.maxTransceiveLength;
        // Null historical bytes become an empty array and atqa starts empty, so callers get
        // non-null arrays. sak keeps its default when the reader is not an IsoDepReader or the tag
        // has no NfcA technology.
        details.historicalBytes = info.historicalBytes != null ? info.historicalBytes : new byte[0];
        details.atqa = new byte[0];
        if (reader instanceof IsoDepReader) {
            NfcA nfcA = NfcA.get(((IsoDepReader) reader).isoDep.getTag());
            if (nfcA != null) {
                details.atqa = nfcA.getAtqa();
                details.sak = nfcA.getSak();
            }
        }
        return details;
    }

    @Override
    public void setCommandSet(CommandSet commandSet) {
        this.commandSet = commandSet;
    }

    /**
     * GetVersion (0x60, then 0xAF for each further frame). A status other than OK or more-frames throws
     * SecureMessagingException; a transport failure throws CardCommunicationException.
     */
    @Override
    public byte[] getVersion() {
        ByteArrayOutputStream version = new ByteArrayOutputStream();
        byte command = (byte) 0x60;
        // Each pass sends one frame and appends its data. The first command is GetVersion 0x60 and
        // every later one is additional-frame 0xAF, until the card reports status 00.
        while (true) {
            byte[] frame;
            byte status;
            if (commandSet == CommandSet.ISO) {
                byte[] response = send(new byte[]{(byte) 0x90, command, 0x00, 0x00, 0x00});
                // ISO answers end in SW1 SW2, where SW1 must be 0x91 and SW2 carries the DESFire
                // status. For example, data followed by 91 AF means more frames follow, and data
                // followed by 91 00 means done.
                if (response.length < 2 || response[response.length - 2] != (byte) 0x91) {
                    throw new SecureMessagingException("GetVersion rejected: " + status(response));
                }
                frame = Arrays.copyOf(response, response.length - 2);
                status = response[response.length - 1];
            } else {
                byte[] response = send(new byte[]{command});
                if (response.length < 1) {
                    throw new SecureMessagingException("GetVersion rejected: empty answer");
                }
                // Native answers put the status in the first byte, so an answer of AF 04 01 01
                // yields status AF and data starting at index 1.
                frame = Arrays.copyOfRange(response, 1, response.length);
                status = response[0];
            }
            version.write(frame, 0, frame.length);
            if (status == 0x00) {
                return version.toByteArray();
            }
            if (status != (byte) 0xAF) {
                throw new SecureMessagingException("GetVersion rejected: status " + String.format("%02X", status & 0xFF));
            }
            command = (byte) 0xAF;
        }
    }

    private byte[] send(byte[] command) {
        try {
            // A CryptoException from the transport is rethrown unchecked as
            // CardCommunicationException, keeping only its message.
            return ((PlayCoreDelegate) modulesObj.fallback).transformBytes(command);
        } catch (CryptoException e) {
            throw new CardCommunicationException(e.getMessage());
        }
    }

    private static String status(byte[] response) {
        return ServiceLocator.getProvider().toHexString(response);
    }

    public void authenticateHelper(int keyNo, AuthType authType, CardSession cardSession, AuthKey key) {
        throw new UnsupportedOperationException("authenticateHelper");
    }

    public void authenticateNative(int keyNo, CardSession cardSession, AuthKey key, AuthType authType) {
        throw new UnsupportedOperationException("authenticateNative");
    }

    public void authenticateISO(int keyNo, CardSession cardSession, AuthKey key, AuthType authType) {
        throw new UnsupportedOperationException("authenticateISO");
    }

    public void authenticateAES(int keyNo, CardSession cardSession, AuthKey key, AuthType authType) {
        throw new UnsupportedOperationException("authenticateAES");
    }

    /** Runs a command of the MIFARE-Prime command layer on this card. */
    protected Object execute(IMIFAREPrimeCommand command) {
        // Registration happens on every call, before the controller's shared INS instance executes
        // the command.
        MIFAREPrimeCommandController.register(modulesObj);
        return MIFAREPrimeCommandController.INS.executeCommand(command);
    }

    /** Formats the card as an NFC Forum Type 4 tag ({@link MFPNdefHelper#formatT4T(ServiceLocator)}); the flag changes nothing. */
    @Override
    public void formatT4T(int vcTypeFlag) {
        MFPNdefHelper.formatT4T(modulesObj);
    }

    /** Authenticates with the card master key (EV2 authentication, key 0) first, then formats. */
    @Override
    public void formatT4T(int vcTypeFlag, AuthKey key, byte[] vcUID) {
        // Uses key number 0 and a null PCD capability array; if initialize throws, formatting
        // never starts.
        new AESSecureMessagingTypeInitializer(modulesObj).initialize((byte) 0, null, key);
        formatT4T(vcTypeFlag);
    }

    @Override
    public NdefMessage readNDEF() {
        return MFPNdefHelper.readNDEF(modulesObj);
    }

    @Override
    public void writeNDEF(NdefMessage message) {
        MFPNdefHelper.writeNDEF(modulesObj, message);
    }

    @Override
    public CardType getType() {
        return CardType.DESFireEV1;
    }

    /** GetCardUID; the card answers it in an authenticated session only. */
    @Override
    public byte[] getManufacturerUID() {
        return (byte[]) execute(new MFPGetCardUIDCommand());
    }

    /** The vendor byte of GetVersion is NXP's (04). */
    @Override
    public boolean isNXP() {
        // Costs a full GetVersion exchange; byte 0 of the answer is the hardware vendor ID.
        return getVersion()[0] == 0x04;
    }

    @Override
    public boolean isT4T() {
        return MFPNdefHelper.isT4T(modulesObj);
    }

    @Override
    public String getDeliveryType() {
        throw new UnsupportedOperationException("getDeliveryType");
    }

    /** The storage size byte of GetVersion: 2^(n>>1) bytes. */
    @Override
    public int getTotalMemory() {
        // Bits 7 to 1 of the size byte give the exponent and bit 0 is dropped. So 0x18 gives 1 <<
        // 12 = 4096 bytes, and 0x19 also gives 4096.
        return 1 << ((getVersion()[5] & 0xFF) >> 1);
    }
}
