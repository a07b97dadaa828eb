/*
 * Builds a clear-record-file APDU with the file number as header and stores the card's response
 * data. Authentication is skipped only when the read, write and read-write access values all show
 * free access (14). In that case both directions are Plain; otherwise they use the mode passed to
 * the constructor. Every method also rewrites two static counters shared by all instances, which
 * steer the parity branches.
 */
package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CLA_90;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CLEAR_RECORD_FILE_COMMAND;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P1_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P2_DEFAULT;

import api.ILogger;
import app.update.ParcelUtils;
import crypto.cmac.AppLogger;

import java.util.Objects;

/**
 * Clears the record file
 */
class MFPClearRecordFileCommand extends AbstractMIFAREPrimeCommand {
    private final int fileNumber;
    private final MFPCard.CommunicationMode commMode;
    private final byte readAccess;
    private final byte writeAccess;
    private final byte readWriteAccess;
    private final ILogger mLogger;

    private byte[] responseData = null;

    private static final String TAG = "";
    /**
     * Four cipher keys passed to ParcelUtils.decipher in the order D, C, B, A.
     */
    private static char _keyA = 58848;
    private static char _keyB = 54210;
    private static char _keyC = 20835;
    private static char _keyD = 13178;
    // Alternating counters that steer the parity checks in each method
    private static int stateSeed = 1;
    private static int stepCounter = 0;

    public MFPClearRecordFileCommand(int fileNo, MFPCard.CommunicationMode secondaryChannelMode,
                                     byte readPerm, byte readWritePerm, byte writePerm) {
        fileNumber = fileNo;
        commMode = secondaryChannelMode;
        readAccess = readPerm;
        readWriteAccess = readWritePerm;
        writeAccess = writePerm;
        mLogger = DESFireLightContext.getInstance().getLogger();
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
        MIFAREPrimeAPDU commandApdu = new MIFAREPrimeAPDU(CLA_90, CLEAR_RECORD_FILE_COMMAND, P1_DEFAULT, P2_DEFAULT);
        // The file number is truncated to a single header byte.
        commandApdu.setCommandHeader(new byte[]{(byte) fileNumber});
        int counter = stepCounter + 7;
        stateSeed = counter % 128;
        if (counter % 2 != 0) {
            return commandApdu;
        }
        Objects.requireNonNull(null);
        throw null;
    }

    private void logDebug(String msg) {
        int counter = stateSeed + 27;
        stepCounter = counter % 128;
        ((AppLogger) mLogger).log(ILogger.LogLevel.DEBUG, decodeString("").intern(), msg);
        int step = stepCounter + 57;
        stateSeed = step % 128;
        if (step % 2 != 0) {
            return;
        }
        throw null;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean pIsAuthenticationDone) {
        int counter = stateSeed + 29;
        stepCounter = counter % 128;
        if (counter % 2 == 0) {
            if (!isAuthenticationRequired()) {
                return MFPCard.CommunicationMode.Plain;
            }
        } else {
            boolean authenticationRequired = isAuthenticationRequired();
            int quotient = 55 / 0;
            if (!authenticationRequired) {
                return MFPCard.CommunicationMode.Plain;
            }
        }
        int step = stepCounter + 113;
        stateSeed = step % 128;
        MFPCard.CommunicationMode result;
        if (step % 2 == 0) {
            // With authentication required, the mode given to the constructor is used.
            result = commMode;
            int quotient = 31 / 0;
        } else {
            result = commMode;
        }
        return result;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean pIsAuthenticationDone) {
        if (!isAuthenticationRequired()) {
            MFPCard.CommunicationMode resMode = MFPCard.CommunicationMode.Plain;
            int counter = stepCounter + 113;
            stateSeed = counter % 128;
            if (counter % 2 != 0) {
                return resMode;
            }
            throw null;
        }
        int counter = stepCounter + 9;
        int seed = stateSeed = counter % 128;
        MFPCard.CommunicationMode resMode = commMode;
        int step = seed + 3;
        stepCounter = step % 128;
        return resMode;
    }

    @Override
    public void handleResponse(ResponseAPDU response) {
        // Logging happens before the status check, so an error response is logged too.
        logDebug(decodeString("").intern() + response);
        Error.checkForISO7816Error(response.getResponseCode());
        responseData = response.getResponseData();
        setExecutionOver(true);
        int counter = stepCounter + 25;
        stateSeed = counter % 128;
        if (counter % 2 != 0) {
            return;
        }
        throw null;
    }

    @Override
    public boolean isAuthenticationRequired() {
        int counter = stepCounter;
        int next = counter + 43;
        stateSeed = next % 128;
        // Which value readWriteAccess is compared with depends on the parity of stepCounter + 43;
        // for example, stepCounter 0 gives 43, which is odd, so it is compared with 14. Only when
        // that matches and read and write access are both 14 does the method return false.
        if (next % 2 != 0 ? readWriteAccess == 14 : readWriteAccess == 25) {
            counter += 99;
            stateSeed = counter % 128;
            if (readAccess == 14 && writeAccess == 14) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Object returnResponse() {
        int counter = stepCounter;
        int next = counter + 51;
        stateSeed = next % 128;
        if (next % 2 != 0) {
            byte[] data = this.responseData;
            counter += 47;
            stateSeed = counter % 128;
            return data;
        }
        Objects.requireNonNull(null);
        throw null;
    }

    /**
     * Deciphers the input two chars at a time with the four static keys. The first deciphered char
     * is taken as a length, and that many chars after it are returned; for example, a first char
     * of 5 returns decoded chars 1 to 5.
     */
    private static String decodeString(String pEncodedString) {
        char[] stringA = null;
        if (pEncodedString != null) {
            int counter = stepCounter + 31;
            stateSeed = counter % 128;
            stringA = pEncodedString.toCharArray();
        }
        final char[] stringB = new char[stringA.length];
        final char[] block = new char[2];
        int position = 0;
        while (position < stringA.length) {
            int step = stateSeed + 125;
            stepCounter = step % 128;
            block[0] = stringA[position];
            // Chars are read in pairs, so the input length must be even.
            block[1] = stringA[position + 1];
            ParcelUtils.decipher(block, _keyD, _keyC, _keyB, _keyA);
            stringB[position] = block[0];
            stringB[position + 1] = block[1];
            position += 2;
        }
        char length = stringB[0];
        return new String(stringB, 1, length);
    }
}
