/*
 * Builds the abort-transaction command APDU from the class 0x90 and default P1/P2 constants, and
 * in handleResponse checks the card status, logs it and marks the command finished. The
 * communication mode is Plain before authentication and MAC after it. Every method except the
 * constructor rewrites the two static counters shared by all instances, so the branches they steer
 * depend on the order of calls across instances.
 */
package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CLA_90;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CMD_ABORT_TRANSACTION;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P1_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P2_DEFAULT;

import api.ILogger;
import cipher.XorBlockCipher;
import crypto.cmac.AppLogger;

import java.util.Arrays;

class MFPAbortTransactionIDCCommand extends AbstractMIFAREPrimeCommand {
    private static final String TAG = "MFPAbortTransactionIDCCommand";

    // Alternating counters that steer the parity checks in each method
    private static int stepCounter = 0;
    private static int opCounter = 1;
    /**
     * Taken once from the DESFireLightContext singleton at construction and used by logDebug.
     */
    private final ILogger mLogger;
    /**
     * Key material for decodeIntsToString; each call works on its own clone of it.
     */
    private static int[] decodeKeys = new int[0];

    public MFPAbortTransactionIDCCommand() {
        mLogger = DESFireLightContext.getInstance().getLogger();
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat mDesfireFormat) {
        // No command header or command data is set, so the APDU is built from the four header
        // constants alone.
        MIFAREPrimeAPDU commandApdu = new MIFAREPrimeAPDU(CLA_90, CMD_ABORT_TRANSACTION, P1_DEFAULT, P2_DEFAULT);
        int counter = opCounter + 35;
        stepCounter = counter % 128;
        return commandApdu;
    }

    @Override
    public Object returnResponse() {
        int counter = stepCounter + 71;
        opCounter = counter % 128;
        if (counter % 2 != 0) {
            return null;
        }
        throw null;
    }

    @Override
    public void handleResponse(ResponseAPDU response) {
        // The status word is checked before anything is logged or the command is marked over.
        Error.checkForISO7816Error(response.getResponseCode());
        logDebug(decodeIntsToString(new int[0], 11).intern() + Arrays.toString(response.getResponseCode()));
        // Marks the exchange as finished; returnResponse carries no data for this command.
        setExecutionOver(true);
        int counter = opCounter + 43;
        stepCounter = counter % 128;
        if (counter % 2 != 0) {
            int quotient = 87 / 0;
        }
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean pIsAuthenticationDone) {
        int counter = opCounter + 31;
        int step = counter % 128;
        stepCounter = step;
        if (counter % 2 == 0) {
            // An authenticated session gets MAC; otherwise the command goes Plain.
            if (pIsAuthenticationDone) {
                step += 45;
                opCounter = step % 128;
                MFPCard.CommunicationMode result;
                if (step % 2 == 0) {
                    result = MFPCard.CommunicationMode.MAC;
                    int quotient = 73 / 0;
                } else {
                    result = MFPCard.CommunicationMode.MAC;
                }
                int next = opCounter + 29;
                stepCounter = next % 128;
                if (next % 2 != 0) {
                    int quotient = 91 / 0;
                    return result;
                }
                return result;
            }
            return MFPCard.CommunicationMode.Plain;
        }
        throw null;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean pIsAuthenticationDone) {
        int counter = stepCounter + 99;
        opCounter = counter % 128;
        if (counter % 2 != 0) {
            // Mirrors the command side: Plain without authentication, MAC with it.
            if (!pIsAuthenticationDone) {
                MFPCard.CommunicationMode result = MFPCard.CommunicationMode.Plain;
                int step = stepCounter + 89;
                opCounter = step % 128;
                return result;
            }
            return MFPCard.CommunicationMode.MAC;
        }
        throw null;
    }

    @Override
    public boolean isAuthenticationRequired() {
        int counter = opCounter + 81;
        stepCounter = counter % 128;
        // The answer follows the parity of opCounter + 81; for example, opCounter 1 gives 82,
        // which is even, so false, while opCounter 2 gives 83, so true.
        return counter % 2 != 0;
    }

    private void logDebug(String msg) {
        int counter = stepCounter + 123;
        opCounter = counter % 128;
        ((AppLogger) mLogger).log(ILogger.LogLevel.DEBUG, decodeIntsToString(new int[0], 29).intern(), msg);
        int step = opCounter + 41;
        stepCounter = step % 128;
    }

    /**
     * Unpacks each pair of ints into four chars and deciphers each four-char block with
     * XorBlockCipher using a copy of decodeKeys. It writes the blocks into result and returns the
     * first pResultLength chars. The starting index and the size of result depend on the parity of
     * the shared counter.
     */
    private static String decodeIntsToString(int[] pInts, int pResultLength) {
        final char[] blockA = new char[4];
        final char[] result;
        final int[] working;
        int index;

        int counter = stepCounter + 107;
        opCounter = counter % 128;
        if (counter % 2 != 0) {
            result = new char[pInts.length << 1];
            index = 0;
        } else {
            result = new char[0 + pInts.length];
            index = 1;
        }
        working = decodeKeys.clone();
        while (index < pInts.length) {
            int step = opCounter + 107;
            stepCounter = step % 128;
            // Each int yields two chars, its high and low 16 bits; for example, 0x00410042 gives
            // 0x0041 and then 0x0042.
            blockA[0] = (char) (pInts[index] >> 0x10);
            blockA[1] = (char) pInts[index];
            blockA[2] = (char) (pInts[index + 1] >> 0x10);
            blockA[3] = (char) pInts[index + 1];
            XorBlockCipher.decipher(blockA, working, false);
            // Output positions are twice the int index because each int produces two chars.
            result[index << 1] = blockA[0];
            result[(index << 1) + 1] = blockA[1];
            result[(index << 1) + 2] = blockA[2];
            result[(index << 1) + 3] = blockA[3];
            // Advances by one block of two ints, which is four chars of output.
            index += 2;
        }
        return new String(result, 0, pResultLength);
    }
}
