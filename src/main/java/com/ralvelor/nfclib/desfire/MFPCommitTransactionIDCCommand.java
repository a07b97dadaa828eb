/*
 * Builds the commit-transaction APDU, reports the communication mode for its command and its
 * response, and checks and keeps the card's reply. A caller creates it with the flag, calls
 * generateAPDU, and passes the card's reply to handleResponse. handleResponse stores the reply and
 * marks execution over, so returnResponse can hand the bytes back. Each overridden method also
 * advances two static counters, kept modulo 128 and shared by all instances, and their parity
 * picks between branches. decodeString and logDebug produce the log tag and message text.
 */
package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CLA_90;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CMD_COMMIT_TRANSACTION;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P1_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P2_DEFAULT;

import exceptions.SecureMessagingException;
import api.ILogger;
import text.CharTransform;
import java.util.Objects;
import crypto.cmac.ByteUtils;
import crypto.cmac.AppLogger;

class MFPCommitTransactionIDCCommand extends AbstractMIFAREPrimeCommand {

    /**
     * Taken from the DESFireLightContext singleton; logDebug casts it to AppLogger, so at run time
     * it must be that type.
     */
    private final ILogger mLogger = DESFireLightContext.getInstance().getLogger();
    /**
     * When true, generateAPDU adds a one-byte command header of 1; when false, the APDU carries no
     * header.
     */
    private final boolean returnTMCAndTMV;
    /**
     * Reply kept by handleResponse and returned by returnResponse; it stays null until a reply has
     * been handled.
     */
    private byte[] commitTransactionResponse;
    /**
     * Static, so one value is shared by every instance and thread; each update reduces it modulo
     * 128, and its parity is read to choose a branch.
     */
    private static int readerState;
    private static int decodeState;
    private static final String TAG;
    /**
     * Key passed to CharTransform.transform and mixed into each character's XOR in decodeString.
     */
    private static long apduKey;

    static {
        readerState = 0;
        decodeState = 1;
        apduKey = -2049438536876992674L;
        TAG = "";
    }

    public MFPCommitTransactionIDCCommand(final boolean returnTMCAndTMV) {
        this.returnTMCAndTMV = returnTMCAndTMV;
    }

    // Decodes an encoded string constant; the first four decoded chars only seed the XOR.
    private static String decodeString(String content) {
        Object source = content;
        int state = MFPCommitTransactionIDCCommand.decodeState;
        int next = state + 65;
        MFPCommitTransactionIDCCommand.readerState = next % 128;
        int parity = next % 2;
        // A non-null input is turned into a char array, which the cast below relies on.
        if ((content != null ? 0 : 1) != 1) {
            state += 21;
            MFPCommitTransactionIDCCommand.readerState = state % 128;
            int stateParity = state % 2;
            source = content.toCharArray();
        }
        char[] chars = (char[]) source;
        char[] decoded = CharTransform.transform(apduKey, chars);
        // The first four transformed chars act as a repeating key: each later char is XORed with
        // decoded[index % 4] and with (index - 4) * apduKey cut to a char. For example, index 6
        // uses decoded[2] and 2 * apduKey.
        for (int index = 4; (index < decoded.length ? 68 : 28) != 28; index++) {
            decoded[index] = (char) (int) (decoded[index] ^ decoded[index % 4] ^ (index - 4) * apduKey);
        }
        // Drops the four key chars, so n transformed chars give a string of n - 4.
        String result = new String(decoded, 4, decoded.length - 4);
        int after = MFPCommitTransactionIDCCommand.readerState + 61;
        MFPCommitTransactionIDCCommand.decodeState = after % 128;
        int afterParity = after % 2;
        return result;
    }

    /**
     * Logs the message at DEBUG level through the context logger, under a tag built by
     * decodeString and interned.
     */
    private void logDebug(final String message) {
        final int n = MFPCommitTransactionIDCCommand.readerState + 67;
        MFPCommitTransactionIDCCommand.decodeState = n % 128;
        if ((n % 2 == 0 ? 1 : 0) != 0) {
            ILogger logger = this.mLogger;
            ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
            String tag = MFPCommitTransactionIDCCommand.decodeString("").intern();
            ((AppLogger) logger).log(level, tag, message);
            try {
                int trap = 71 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            ILogger logger = this.mLogger;
            ILogger.LogLevel level = ILogger.LogLevel.DEBUG;
            String tag = MFPCommitTransactionIDCCommand.decodeString("").intern();
            ((AppLogger) logger).log(level, tag, message);
        }
        int after = MFPCommitTransactionIDCCommand.decodeState + 97;
        MFPCommitTransactionIDCCommand.readerState = after % 128;
        if ((after % 2 != 0 ? 15 : 45) != 45) {
            try {
                int trap = 9 / 0;
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Uses CLA_90, the commit-transaction instruction and the default P1/P2; apduFormat is not
     * read.
     */
    @Override
    public MIFAREPrimeAPDU generateAPDU(final MFPCard.APDUFormat apduFormat) {
        final MIFAREPrimeAPDU mifarePrimeAPDU = new MIFAREPrimeAPDU(CLA_90, CMD_COMMIT_TRANSACTION, P1_DEFAULT, P2_DEFAULT);
        if ((this.returnTMCAndTMV ? 0 : 1) == 0) {
            int next = MFPCommitTransactionIDCCommand.readerState + 13;
            MFPCommitTransactionIDCCommand.decodeState = next % 128;
            int parity = next % 2;
            mifarePrimeAPDU.setCommandHeader(new byte[] { 1 });
        }
        int next = MFPCommitTransactionIDCCommand.readerState + 79;
        MFPCommitTransactionIDCCommand.decodeState = next % 128;
        int parity = next % 2;
        return mifarePrimeAPDU;
    }

    /**
     * Without a secure session the command goes Plain; with one it goes MAC. This holds on the
     * branch taken when decodeState + 13 is even.
     */
    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean secure) {
        int next = MFPCommitTransactionIDCCommand.decodeState + 13;
        int reduced = next % 128;
        MFPCommitTransactionIDCCommand.readerState = reduced;
        if ((next % 2 != 0 ? 4 : 60) == 60) {
            if ((secure ? 9 : 59) != 9) {
                MFPCard.CommunicationMode mode = MFPCard.CommunicationMode.Plain;
                int after = MFPCommitTransactionIDCCommand.decodeState + 75;
                MFPCommitTransactionIDCCommand.readerState = after % 128;
                int afterParity = after % 2;
                return mode;
            }
            reduced += 61;
            MFPCommitTransactionIDCCommand.decodeState = reduced % 128;
            if (reduced % 2 == 0) {
                MFPCard.CommunicationMode mode = MFPCard.CommunicationMode.MAC;
                try {
                    int trap = 16 / 0;
                    return mode;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return MFPCard.CommunicationMode.MAC;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * A secure session gives MAC for the reply; otherwise the reply is Plain. This holds on the
     * branch taken when decodeState + 51 is even.
     */
    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean secure) {
        int next = MFPCommitTransactionIDCCommand.decodeState + 51;
        MFPCommitTransactionIDCCommand.readerState = next % 128;
        macMode: {
            if (next % 2 != 0) {
                int zero = 0;
                int flag;
                try {
                    int trap = 27 / 0;
                    flag = secure ? 1 : zero;
                } catch (Throwable e) {
                    throw e;
                }
                if (flag == 1) {
                    break macMode;
                }
            } else if ((secure ? 54 : 50) == 54) {
                break macMode;
            }
            MFPCard.CommunicationMode mode = MFPCard.CommunicationMode.Plain;
            int after = MFPCommitTransactionIDCCommand.readerState + 31;
            MFPCommitTransactionIDCCommand.decodeState = after % 128;
            int afterParity = after % 2;
            return mode;
        }
        MFPCard.CommunicationMode mode = MFPCard.CommunicationMode.MAC;
        int after = MFPCommitTransactionIDCCommand.readerState + 61;
        MFPCommitTransactionIDCCommand.decodeState = after % 128;
        int afterParity = after % 2;
        return mode;
    }

    @Override
    public void handleResponse(final ResponseAPDU responseAPDU) {
        // The status word is checked before the data is read, so an error status stops handling
        // here.
        Error.checkForISO7816Error(responseAPDU.getResponseCode());
        final byte[] responseData = responseAPDU.getResponseData();
        final StringBuilder sb = new StringBuilder();
        // Logs a decoded prefix followed by the reply bytes, with all appends going into the same
        // StringBuilder.
        this.logDebug(BytesOutputAppender.appendBytesOutput((ByteUtils) InternedAppender.appendInterned(MFPCommitTransactionIDCCommand.decodeString(""), sb), responseData, sb));
        // A null reply skips the length check and is stored as null. A non-null reply must be
        // exactly 12 bytes: for example, 8 bytes throws SecureMessagingException and nothing is
        // stored.
        if ((responseData != null ? 88 : 89) == 88) {
            int next = MFPCommitTransactionIDCCommand.readerState + 23;
            MFPCommitTransactionIDCCommand.decodeState = next % 128;
            int parity = next % 2;
            if (responseData.length != 12) {
                throw new SecureMessagingException(MFPCommitTransactionIDCCommand.decodeString("").intern());
            }
        }
        // Stored before execution is marked over, so once the command is finished returnResponse
        // sees this reply.
        this.commitTransactionResponse = responseData;
        this.setExecutionOver(true);
        int after = MFPCommitTransactionIDCCommand.decodeState + 95;
        MFPCommitTransactionIDCCommand.readerState = after % 128;
        if ((after % 2 != 0 ? 27 : 29) == 29) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * The command may be sent without prior authentication.
     */
    @Override
    public boolean isAuthenticationRequired() {
        int state = MFPCommitTransactionIDCCommand.readerState;
        int next = state + 85;
        MFPCommitTransactionIDCCommand.decodeState = next % 128;
        int parity = next % 2;
        int after = state + 63;
        MFPCommitTransactionIDCCommand.decodeState = after % 128;
        if ((after % 2 == 0 ? 27 : 35) != 35) {
            try {
                int trap = 59 / 0;
                return false;
            } catch (Throwable e) {
                throw e;
            }
        }
        return false;
    }

    /**
     * Returns the array stored by handleResponse, or null if no reply has been handled.
     */
    @Override
    public Object returnResponse() {
        int next = MFPCommitTransactionIDCCommand.decodeState + 111;
        MFPCommitTransactionIDCCommand.readerState = next % 128;
        if ((next % 2 != 0 ? 0 : 1) != 0) {
            return this.commitTransactionResponse;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }
}
