package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CLA_90;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.GET_ISO_FILE_ID;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P1_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P2_DEFAULT;

import api.ILogger;
import cipher.AlphabetIndex;
import crypto.cmac.AppLogger;
import crypto.cmac.ByteUtils;

import java.util.Arrays;
import java.util.Objects;

class MFPGetISOFileIDCommand extends AbstractMIFAREPrimeCommand {

    private static char[] alphabet = {};

    private static final String TAG = "";

    // Rolling counters mixed into the control flow.
    private static int handlerState = 1;

    private static int lastState;

    private static char gridSize = '\u0005';

    private final ILogger mLogger;

    private byte[] getISOFileIDResponse;

    public MFPGetISOFileIDCommand() {
        this.mLogger = DESFireLightContext.getInstance().getLogger();
    }

    // Decodes an obfuscated string by pairwise substitution over the alphabet grid.
    private static String init(byte shift, int length, String encoded) {
        Object source = encoded;
        if (encoded != null) {
            int next = handlerState + 85;
            lastState = next % 128;
            int parity = next % 2;
            source = encoded.toCharArray();
        }
        char[] input = (char[]) source;
        char[] table = alphabet;
        char width = gridSize;
        char[] out = new char[length];
        if (length % 2 != 0) {
            int next = handlerState + 73;
            lastState = next % 128;
            int parity = next % 2;
            length--;
            out[length] = (char) (input[length] - shift);
        }
        if (length > 1) {
            int next = lastState + 5;
            handlerState = next % 128;
            int parity = next % 2;
            for (int pos = 0; pos < length; pos += 2) {
                char first = input[pos];
                char second = input[pos + 1];
                if (first != second) {
                    int row1 = first / width;
                    int col1 = first % width;
                    int row2 = second / width;
                    int col2 = second % width;
                    if (col1 == col2) {
                        int nextRow1 = AlphabetIndex.advance(row1, width);
                        int nextRow2 = AlphabetIndex.advance(row2, width);
                        out[pos] = table[nextRow1 * width + col1];
                        out[pos + 1] = table[nextRow2 * width + col2];
                    } else if (row1 == row2) {
                        int nextCol1 = AlphabetIndex.advance(col1, width);
                        int nextCol2 = AlphabetIndex.advance(col2, width);
                        out[pos] = table[row1 * width + nextCol1];
                        out[pos + 1] = table[row2 * width + nextCol2];
                    } else {
                        out[pos] = table[row1 * width + col2];
                        out[pos + 1] = table[row2 * width + col1];
                    }
                } else {
                    out[pos] = (char) (first - shift);
                    out[pos + 1] = (char) (second - shift);
                }
            }
        }
        return new String(out);
    }

    private void logDebug(String input) {
        int next = lastState + 115;
        handlerState = next % 128;
        ILogger logger;
        ILogger.LogLevel level;
        int key;
        int length;
        if (next % 2 != 0) {
            logger = this.mLogger;
            level = ILogger.LogLevel.DEBUG;
            key = 94;
            length = 22;
        } else {
            logger = this.mLogger;
            level = ILogger.LogLevel.DEBUG;
            key = 121;
            length = 88;
        }
        String tag = init((byte) key, length, "").intern();
        ((AppLogger) logger).log(level, tag, input);
        int after = handlerState + 103;
        lastState = after % 128;
        int parity = after % 2;
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
        MIFAREPrimeAPDU apdu = new MIFAREPrimeAPDU(CLA_90, GET_ISO_FILE_ID, P1_DEFAULT, P2_DEFAULT);

        int next = lastState + 61;
        handlerState = next % 128;
        int parity = next % 2;
        return apdu;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean authenticated) {
        int next = lastState + 15;
        handlerState = next % 128;
        if (next % 2 != 0) {
            if (authenticated) {
                MFPCard.CommunicationMode mode = MFPCard.CommunicationMode.MAC;
                int after = handlerState + 85;
                lastState = after % 128;
                int parity = after % 2;
                return mode;
            }
            return MFPCard.CommunicationMode.Plain;
        }
        throw null;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean authenticated) {
        if (authenticated) {
            int next = lastState + 115;
            handlerState = next % 128;
            if (next % 2 != 0) {
                return MFPCard.CommunicationMode.MAC;
            }
            MFPCard.CommunicationMode mode = MFPCard.CommunicationMode.MAC;
            Objects.requireNonNull(null);
            throw null;
        }
        MFPCard.CommunicationMode mode = MFPCard.CommunicationMode.Plain;
        int next = handlerState + 15;
        lastState = next % 128;
        if (next % 2 == 0) {
            return mode;
        }
        throw null;
    }

    @Override
    public void handleResponse(ResponseAPDU apdu) {
        Error.checkForISO7816Error(apdu.getResponseCode());
        byte[] responseData = apdu.getResponseData();
        StringBuilder builder = new StringBuilder();
        logDebug(ByteArrayAppender.appendBytes((ByteUtils) InternedAppender.appendInterned(init((byte) 3, 22, ""), builder),
                responseData, builder));
        if (responseData != null) {
            int next = handlerState + 125;
            lastState = next % 128;
            if (next % 2 == 0 ? responseData.length >= 8 : responseData.length >= 107) {
                getISOFileIDResponse = Arrays.copyOfRange(responseData, 0, 8);
            }
        }
        setExecutionOver(true);
        int after = handlerState + 107;
        lastState = after % 128;
        int parity = after % 2;
    }

    @Override
    public boolean isAuthenticationRequired() {
        int next = handlerState + 85;
        int state = lastState = next % 128;
        int parity = next % 2;
        int after = state + 87;
        handlerState = after % 128;
        if (after % 2 != 0) {
            return false;
        }
        Objects.requireNonNull(null);
        throw null;
    }

    @Override
    public Object returnResponse() {
        int next = lastState + 3;
        int state = handlerState = next % 128;
        int parity = next % 2;
        byte[] response = this.getISOFileIDResponse;
        int after = state + 41;
        lastState = after % 128;
        int parityAfter = after % 2;
        return response;
    }
}
