/*
 * Builds the command that creates a transaction MAC file from a file number, file settings and key
 * bytes. The command is sent encrypted and the reply comes back plain. generateAPDU assembles the
 * header and data from the constructor's values, and handleResponse checks the status and stores
 * the reply for returnResponse. Authentication is required before the command is sent.
 */
package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CLA_90;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CREATE_TMAC_FILE_COMMAND;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P1_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P2_DEFAULT;

import nfc.card.ServiceLocator;
import crypto.cmac.ByteUtils;

class MFPCreateTransactionMacFileCommand extends AbstractMIFAREPrimeCommand
{
    private byte[] createTmacResponse;
    /**
     * The int is cast to a byte, which keeps only its low 8 bits; for example, 260 becomes 4.
     */
    private final byte mFileNumber;
    private final MFPDESFireFile.TransactionMACFileSettings mFileSettings;
    /**
     * The array reference is kept as given and only read when generateAPDU runs, so changes made
     * to it before then are sent.
     */
    private final byte[] mKeyData;
    
    public MFPCreateTransactionMacFileCommand(final int fileNumber, final MFPDESFireFile.TransactionMACFileSettings mFileSettings, final byte[] mKeyData) {
        this.mFileNumber = (byte)fileNumber;
        this.mKeyData = mKeyData;
        this.mFileSettings = mFileSettings;
    }
    
    @Override
    public MIFAREPrimeAPDU generateAPDU(final MFPCard.APDUFormat apduFormat) {
        final MIFAREPrimeAPDU mifarePrimeAPDU = new MIFAREPrimeAPDU(CLA_90, CREATE_TMAC_FILE_COMMAND, P1_DEFAULT, P2_DEFAULT);
        // Header order is the file number, then the serialized settings, then one key-option byte.
        final byte[] byteArray = MFPDESFireFile.FileSettings.toByteArray(this.mFileSettings);
        final byte[] header = ((ByteUtils) ServiceLocator.getProvider()).concatAll(new byte[][] { new byte[] { this.mFileNumber }, byteArray });
        int tmKeyOption;
        // The key option is 2 for AES and 0 for any other key type. For example, file 5 with AES
        // settings gives the header [5, settings..., 2].
        if (this.mFileSettings.getKeyType() == MFPCard.KeyType.AES) {
            tmKeyOption = 2;
        }
        else {
            tmKeyOption = 0;
        }
        mifarePrimeAPDU.setCommandHeader(((ByteUtils) ServiceLocator.getProvider()).appendByte(header, (byte)tmKeyOption));
        // Data is the key bytes followed by one TM key version byte, so a 16-byte key yields 17
        // data bytes.
        mifarePrimeAPDU.setCommandData(((ByteUtils) ServiceLocator.getProvider()).appendByte(this.mKeyData, this.mFileSettings.getTmKeyVersion()));
        return mifarePrimeAPDU;
    }
    
    /**
     * The command is encrypted whatever the authentication flag is, while the reply stays plain.
     */
    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(final boolean authenticated) {
        return MFPCard.CommunicationMode.Encrypted;
    }
    
    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(final boolean authenticated) {
        return MFPCard.CommunicationMode.Plain;
    }
    
    @Override
    public void handleResponse(final ResponseAPDU responseAPDU) {
        // If the status check throws, no reply is stored and execution is not marked over.
        Error.checkForISO7816Error(responseAPDU.getResponseCode());
        this.createTmacResponse = responseAPDU.getResponseData();
        this.setExecutionOver(true);
    }
    
    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }
    
    @Override
    public Object returnResponse() {
        return this.createTmacResponse;
    }
}
