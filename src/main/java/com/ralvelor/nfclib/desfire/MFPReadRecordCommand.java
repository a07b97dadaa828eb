/*
 * Builds a read-records command from a file number, record number and record count, and returns
 * the card's reply as raw bytes. Unlike the read-data command, the constructor does no validation,
 * and the reply is stored untrimmed. handleResponse logs the reply through the context's logger
 * before checking its status. The communication mode depends only on the two access bytes, as in
 * the other read commands.
 */
package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CLA_90;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P1_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P2_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.READ_RECORDS_COMMAND;

import api.ILogger;
import crypto.cmac.AppLogger;
import crypto.cmac.ByteUtils;
import nfc.card.ServiceLocator;

class MFPReadRecordCommand extends AbstractMIFAREPrimeCommand {
    private static final long DECODE_KEY = -3994309466998304046L;
    private static final String TAG = "";

    private final int fileNumber;
    private final int recordNumber;
    private final int recordCount;
    private final MFPCard.CommunicationMode commMode;
    private final byte readAccess;
    private final byte readWriteAccess;

    private byte[] responseData = null;

    private final ILogger mLogger;

    /**
     * Decodes an encoded string literal; the first character is the seed.
     */
    private static String decodeString(String encoded) {
        char[] chars = encoded.toCharArray();
        char seed = chars[0];
        char[] decoded = new char[chars.length - 1];
        for (int i = 1; i < chars.length; i++) {
            // Each character after the seed is XORed with its index times the seed and with the
            // key, then narrowed back to a char.
            decoded[i - 1] = (char) (chars[i] ^ i * seed ^ DECODE_KEY);
        }
        return new String(decoded);
    }

    public MFPReadRecordCommand(int fileNumber, int sourceFileOffset, int recordSize, MFPCard.CommunicationMode communicationMode,
                                byte readAccess, byte readWriteAccess) {

        this.fileNumber = fileNumber;
        // The offset and size arguments are stored as record number and record count and go into
        // the header under those names.
        this.recordNumber = sourceFileOffset;
        this.recordCount = recordSize;
        this.commMode = communicationMode;
        this.readAccess = readAccess;
        this.readWriteAccess = readWriteAccess;

        // The logger is taken from the shared context once, when the command is built, not when it
        // is logged.
        mLogger = DESFireLightContext.getInstance().getLogger();


    }

    private void logDebug(String logoput) {
        ((AppLogger) mLogger).log(ILogger.LogLevel.DEBUG, decodeString("").intern(), logoput);
    }


    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {

        MIFAREPrimeAPDU apduImpl = new MIFAREPrimeAPDU(CLA_90,
                READ_RECORDS_COMMAND, P1_DEFAULT, P2_DEFAULT);
        // (byte) fileNumber keeps only the low 8 bits, e.g. 0x105 is sent as 0x05, followed by two
        // 3-byte fields.
        byte[] commandHeader = ((ByteUtils) ServiceLocator.getProvider()).concatAll(new byte[][]{
                new byte[]{(byte) fileNumber},
                ((ByteUtils) ServiceLocator.getProvider()).intToLeBytes(recordNumber, 3),
                ((ByteUtils) ServiceLocator.getProvider()).intToLeBytes(recordCount, 3)});
        apduImpl.setCommandHeader(commandHeader);
        return apduImpl;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean attemptSecure) {
        return isAuthenticationRequired() ? commMode : MFPCard.CommunicationMode.Plain;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean attemptSecure) {
        return isAuthenticationRequired() ? commMode : MFPCard.CommunicationMode.Plain;
    }

    @Override
    public void handleResponse(ResponseAPDU responseApdu) {
        logDebug(decodeString("").intern() + responseApdu);
        Error.checkForISO7816Error(responseApdu.getResponseCode());
        // Stored as received, without trimming to recordCount.
        responseData = responseApdu.getResponseData();
        setExecutionOver(true);
    }

    @Override
    public boolean isAuthenticationRequired() {

        // Both sides are bytes, so 0x0E compares exactly as in the read-data command.
        return readAccess != (byte) 0x0E && readWriteAccess != (byte) 0x0E;
    }


    @Override
    public Object returnResponse() {
        return responseData;
    }

}
