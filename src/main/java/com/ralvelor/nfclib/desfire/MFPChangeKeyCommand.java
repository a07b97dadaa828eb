/*
 * Builds a ChangeKey APDU with the key number as header and key data derived from the new and
 * current keys. It always requires authentication, sends the command Encrypted and reads the
 * response Plain. After a successful status check it tells MFPSecureMessagingManager which key was
 * changed.
 */
package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CHANGE_KEY_COMMAND;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CLA_90;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P1_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P2_DEFAULT;

import crypto.cmac.ByteUtils;
import nfc.card.ServiceLocator;

class MFPChangeKeyCommand extends AbstractMIFAREPrimeCommand {

    private final int keyNumber;
    private final byte[] currentKey;
    private final byte[] newKey;
    private final byte newKeyVersion;


    public MFPChangeKeyCommand(int keyNo, byte[] currentMasterKey, byte[] newMasterKey, byte pKeyVersion) {
        keyNumber = keyNo;
        currentKey = currentMasterKey;
        newKey = newMasterKey;
        newKeyVersion = pKeyVersion;
    }



    /**
     * For a 16-byte key, key 0 gives 17 bytes (key plus version), while any other key gives 16 + 1
     * + 4 = 21 bytes.
     */
    private byte[] getKeydata() {
        byte[] keydata;
        // Key 0: new key || key version
        // Other keys: (new key XOR current key) || key version || CRC32 of the new key (4 bytes)
        keydata = (keyNumber == 0x00)
                ? ((ByteUtils) ServiceLocator.getProvider()).appendByte(newKey, newKeyVersion)
                : ((ByteUtils) ServiceLocator.getProvider()).concatAll(new byte[][]{
                        ((ByteUtils) ServiceLocator.getProvider()).appendByte(((ByteUtils) ServiceLocator.getProvider()).xor(newKey, currentKey), newKeyVersion),
                        ((ByteUtils) ServiceLocator.getProvider()).intToLeBytes(((ByteUtils) ServiceLocator.getProvider()).crc32(newKey), 4)});

        return keydata;
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
        MIFAREPrimeAPDU commandApdu = new MIFAREPrimeAPDU(CLA_90, CHANGE_KEY_COMMAND, P1_DEFAULT, P2_DEFAULT);
        // The key number is sent as a single header byte.
        commandApdu.setCommandHeader(new byte[]{(byte) keyNumber});
        commandApdu.setCommandData(getKeydata());
        return commandApdu;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean pIsAuthenticationDone) {
        return MFPCard.CommunicationMode.Encrypted;
    }

    @Override
    public Object returnResponse() {
        return null;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean pIsAuthenticationDone) {
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public void handleResponse(ResponseAPDU response) {
        Error.checkForISO7816Error(response.getResponseCode());
        setExecutionOver(true);
        // Runs only after the status check, so the secure messaging manager learns of the new key
        // only once the card has accepted it.
        MFPSecureMessagingManager.getIns().onChangeKeySuccessful(keyNumber);
    }

    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }


}
