/*
 * Builds one Write Record command frame for a MIFARE Prime card from the file number, the offset
 * and the whole data buffer, without splitting it into chunks. handleResponse checks the ISO 7816
 * status and then marks the command finished after that single exchange. The communication mode
 * and authentication getters compare writeAccess and readWriteAccess with fixed byte values. The
 * response mode and authentication checks also depend on the parity of static counters that all
 * instances share. The logger is taken from the DESFireLightContext singleton at construction and
 * is used by logDebug.
 */
package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CLA_90;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P1_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P2_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.WRITE_RECORD_COMMAND;

import crypto.BlockHelper;

import api.ILogger;

import crypto.cmac.AppLogger;

import crypto.cmac.ByteUtils;

import app.update.ParcelUtils;

import nfc.card.ServiceLocator;

import java.util.Objects;

/**
 * <p>
 * MFPWriteRecordCommand: This class is specific for MIFARE PRIME card.
 * Command for MFPWriteRecord implementation on the card
 * </p>
 */
class MFPWriteRecordCommand extends AbstractMIFAREPrimeCommand {

    private static final String TAG = "";
    /**
     * <p><i>Offset within file</i></p>
     */
    private final int offset;

    /**
     * <p><i>Communication mode for the command</i></p>
     */
    private final MFPCard.CommunicationMode communicationMode;

    /**
     * <p><i>Write access</i></p>
     */
    private final byte writeAccess;

    /**
     * <p><i>Read Write access</i></p>
     */
    private final byte readWriteAccess;

    /**
     * <p><i>File Number</i></p>
     */
    private final int fileNumber;

    /**
     * <p><i>Logger object</i></p>
     */
    private final ILogger mLogger;

    /**
     * <p><i>Buffer of data to be written</i></p>
     */
    private final byte[] dataToWrite;
    /**
     * Passed to ParcelUtils.decipher in the order keyC, keyD, keyB, keyA for each pair of chars.
     */
    private static char keyA = '\u8717';
    private static char keyB = '\u4374';
    private static char keyC = '\u4832';
    private static char keyD = '\u388b';
    // Counters driving the control-flow obfuscation
    private static int counter = 1;
    private static int tempCounter;

    /**
     * Decodes an obfuscated string.
     */
    private static String transformCharPairs(String intput) {
        // Deciphers the input two chars at a time and reads i + 1 on each step, so it works on
        // chars in pairs.
        Object source = intput;
        int step = counter + 37;
        tempCounter = step % 128;
        if ((step % 2 != 0 ? 0 : 1) != 1) {
            int check;
            try {
                int trap = 47 / 0;
                check = intput != null ? 39 : 93;
            } catch (Throwable e) {
                throw e;
            }
            if (check == 39) {
                source = intput.toCharArray();
            }
        } else if (intput != null) {
            source = intput.toCharArray();
        }
        char[] charArray = (char[]) source;
        char[] charArray2 = new char[charArray.length];
        char[] pair = new char[2];
        for (int i = 0; i < charArray.length; i += 2) {
            int loopStep = tempCounter + 77;
            counter = loopStep % 128;
            int loopParity = loopStep % 2;
            pair[0] = charArray[i];
            int next = i + 1;
            pair[1] = charArray[next];
            ParcelUtils.decipher(pair, keyC, keyD, keyB, keyA);
            charArray2[i] = pair[0];
            charArray2[next] = pair[1];
        }
        // The first deciphered char gives the length of the result, which starts at index 1; if
        // that char is 5, chars 1 to 5 are returned.
        char c = charArray2[0];
        return new String(charArray2, 1, c);
    }

    /**
     * <p><i>Defines the constructor for this Command class.</i></p>
     *
     * @param fileNumber          (int) File Number
     * @param offset              (int) Offset within file
     * @param data                (byte[]) Buffer of data to be written
     * @param communicationMode   (CommunicationMode) Communication mode for the command
     * @param writeAccess         (byte) Write Access type
     * @param readWriteAccessType (byte) ReadWrite Access type
     */
    public MFPWriteRecordCommand(int fileNumber, int offset, byte[] data, MFPCard.CommunicationMode communicationMode,
                                 byte writeAccess, byte readWriteAccessType) {

        this.fileNumber = fileNumber;
        this.offset = offset;
        dataToWrite = data;
        this.communicationMode = communicationMode;
        this.writeAccess = writeAccess;
        readWriteAccess = readWriteAccessType;

        // Fetched once here, so every logDebug call uses the logger that the context held when the
        // command was built.
        mLogger = DESFireLightContext.getInstance().getLogger();
    }

    /**
     * <p><i> DEBUG Level LOGGER method for supporting all underlying functionality of this class.</i></p>
     *
     * @param message (String)
     */
    private void logDebug(String message) {
        // Logs at DEBUG level with a tag from transformCharPairs; the cast means the stored logger
        // must be an AppLogger, or a ClassCastException follows.
        int step = counter + 113;
        tempCounter = step % 128;
        if ((step % 2 != 0 ? 1 : 0) == 0) {
            ILogger logger = this.mLogger;
            ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
            String tag = transformCharPairs("").intern();
            ((AppLogger) logger).log(level, tag, message);
            return;
        }
        ILogger logger = this.mLogger;
        ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
        String tag = transformCharPairs("").intern();
        ((AppLogger) logger).log(level, tag, message);
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * <p><i>Specific implementation of method <code>generateAPDU</code> from AbstractMIFAREPrimeCommand class.
     * Handles the Write record command for MIFARE prime card. </i></p>
     *
     * @param apduFormat (APDUFormat) APDU format of the command
     * @return MIFAREPrimeAPDU  Generated Command APDU
     */
    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat apduFormat) {


        // The whole buffer goes into this one frame, and the header is 7 bytes: file number, then
        // offset and length, each as three little-endian bytes.
        MIFAREPrimeAPDU mifarePrimeAPDU = new MIFAREPrimeAPDU(CLA_90, WRITE_RECORD_COMMAND, P1_DEFAULT, P2_DEFAULT);

        // The cast keeps only the low 8 bits, so 0x105 becomes 0x05; no range check is made here.
        byte[] id = {(byte) fileNumber};

        BlockHelper offsetHelper = ServiceLocator.getProvider();
        byte[] of = ((ByteUtils) offsetHelper).intToLeBytes(offset, 3);
        BlockHelper lengthHelper = ServiceLocator.getProvider();
        // The full buffer length is encoded, for example 300 as 2C 01 00.
        byte[] length = ((ByteUtils) lengthHelper).intToLeBytes(dataToWrite.length, 3);

        BlockHelper concatHelper = ServiceLocator.getProvider();
        byte[][] headerParts = {id, of, length};
        mifarePrimeAPDU.setCommandHeader(((ByteUtils) concatHelper).concatAll(headerParts));

        mifarePrimeAPDU.setCommandData(dataToWrite);
        int step = counter + 77;
        tempCounter = step % 128;
        int parity = step % 2;

        return mifarePrimeAPDU;
    }

    /**
     * Returns the configured mode only when neither access byte equals 14; otherwise it returns
     * Plain. isCmac is not read.
     */
    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isCmac) {
        int current = counter;
        int step = current + 109;
        tempCounter = step % 128;
        int parity = step % 2;
        if ((writeAccess != 14 ? 1 : 0) == 1) {
            current += 37;
            tempCounter = current % 128;
            int currentParity = current % 2;
            if ((readWriteAccess == 14 ? 8 : 66) == 66) {
                return communicationMode;
            }
        }

        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isCmac) {
        if (writeAccess != 14) {
            int current = tempCounter;
            int step = current + 51;
            counter = step % 128;
            // When the step is even, readWriteAccess is compared with 81; when it is odd, it is
            // compared with 14. The configured mode is returned only if the chosen value does not
            // match, and in every other case the result is Plain.
            if ((step % 2 == 0 ? 29 : 87) != 87 ? (readWriteAccess == 81 ? 48 : 89) == 89 : readWriteAccess != 14) {
                MFPCard.CommunicationMode mode = this.communicationMode;
                current += 3;
                counter = current % 128;
                int parity = current % 2;
                return mode;
            }
        }
        return MFPCard.CommunicationMode.Plain;
    }

    /**
     * The command is a single frame, so it is marked finished right after the status check on the
     * first response.
     */
    @Override
    public void handleResponse(ResponseAPDU response) {
        int step = tempCounter + 9;
        counter = step % 128;
        int parity = step % 2;
        Error.checkForISO7816Error(response.getResponseCode());
        setExecutionOver(true);
        int endStep = counter + 11;
        tempCounter = endStep % 128;
        int endParity = endStep % 2;
    }

    @Override
    public boolean isAuthenticationRequired() {
        byte writeAccess = this.writeAccess;
        int zero = 0;
        // When writeAccess is 14 the result is false. Otherwise, readWriteAccess is compared with
        // 18 or with 14, depending on the parity of the step.
        if (writeAccess != 14) {
            int step = tempCounter + 43;
            int current = step % 128;
            counter = current;
            if ((step % 2 == 0 ? 32 : 8) != 8 ? readWriteAccess != 18 : readWriteAccess != 14) {
                current += 83;
                tempCounter = current % 128;
                if ((current % 2 == 0 ? 1 : zero) == 1) {
                    return true;
                }
                try {
                    Objects.requireNonNull(null);
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
        }
        return false;
    }

    /**
     * A record write produces no response payload; the value returned is null.
     */
    @Override
    public Object returnResponse() {
        int step = tempCounter + 121;
        int current = counter = step % 128;
        int parity = step % 2;
        int nextStep = current + 21;
        tempCounter = nextStep % 128;
        if ((nextStep % 2 != 0 ? 0 : 1) == 1) {
            return null;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }
}
