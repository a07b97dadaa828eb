/*
 * Builds the CreateApplication APDU and checks the card's answer. The constructor copies the key
 * settings and, when an ISO file ID is given, sets bit 0x20 of their second byte. generateAPDU
 * then puts the AID and key settings in the command header, and the ISO file ID and DF name, if
 * any, in the command data. Both directions are MACed in an authenticated session and plain
 * otherwise. The command runs without authentication and returns nothing.
 */
package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CLA_90;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P1_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P2_DEFAULT;

import crypto.cmac.ByteUtils;
import nfc.card.ServiceLocator;

/**
 * CreateApplication (CA): the AID, the application's key-settings bytes and, when given, its ISO file ID
 * (LSB first) and ISO DF name. An ISO file ID sets the key settings' ISO file ID bit.
 */
class MFPCreateApplicationCommand extends AbstractMIFAREPrimeCommand {
    private final byte[] applicationId;
    private final byte[] keySettings;
    private final byte[] isoFileId;
    private final byte[] dfName;

    public MFPCreateApplicationCommand(byte[] applicationId, byte[] keySettings, byte[] isoFileId, byte[] dfName) {
        this.applicationId = applicationId;
        // The key settings are cloned so that setting the ISO file ID bit below leaves the
        // caller's array unchanged. When an ISO file ID is given, keySettings needs at least two
        // bytes.
        this.keySettings = keySettings.clone();
        this.isoFileId = isoFileId;
        this.dfName = dfName;
        if (isoFileId != null) {
            // Example: key settings 0F 01 with a file ID become 0F 21, while 0F 21, as formatT4T
            // passes them, stay 0F 21.
            this.keySettings[1] = (byte) (this.keySettings[1] | 0x20);
        }
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat apduFormat) {
        MIFAREPrimeAPDU apdu = new MIFAREPrimeAPDU(CLA_90, (byte) 0xCA, P1_DEFAULT, P2_DEFAULT);
        apdu.setCommandHeader(((ByteUtils) ServiceLocator.getProvider()).concatAll(applicationId, keySettings));
        byte[] data = ((ByteUtils) ServiceLocator.getProvider()).concatAll(isoFileId, dfName);
        // Command data is set only when the file ID or DF name adds bytes; otherwise the APDU
        // carries the header alone.
        if (data != null && data.length > 0) {
            apdu.setCommandData(data);
        }
        return apdu;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean authenticated) {
        return authenticated ? MFPCard.CommunicationMode.MAC : MFPCard.CommunicationMode.Plain;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean authenticated) {
        return authenticated ? MFPCard.CommunicationMode.MAC : MFPCard.CommunicationMode.Plain;
    }

    @Override
    public void handleResponse(ResponseAPDU responseAPDU) {
        Error.checkForISO7816Error(responseAPDU.getResponseCode());
        setExecutionOver(true);
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    public Object returnResponse() {
        return null;
    }
}
