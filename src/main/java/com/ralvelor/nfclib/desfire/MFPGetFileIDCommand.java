/*
 * Sends the get-file-ID command and accepts the card's reply only if its length fits one of the
 * expected sizes. The reply is stored for returnResponse; any other reply is logged and raises
 * SecureMessagingException. decodeString rebuilds the log texts from static tables. Most methods
 * also advance two static counters, kept modulo 128 and shared by all instances, and their parity
 * picks between branches, including which second reply length handleResponse accepts.
 */
package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CLA_90;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.GET_FILE_ID;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P1_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P2_DEFAULT;

import exceptions.SecureMessagingException;
import api.ILogger;
import java.util.Objects;
import crypto.cmac.ByteUtils;
import crypto.cmac.AppLogger;

class MFPGetFileIDCommand extends AbstractMIFAREPrimeCommand {

    /**
     * Base index added to every table position that decodeString reads.
     */
    private static int buildOffset;
    /**
     * Table of shorts that decodeString reads when encodedBytes is null.
     */
    private static short[] readerArray;
    /**
     * tagState and descState are the shared counters; each update keeps them below 128.
     */
    private static int tagState;
    /**
     * Byte table that decodeString reads when it is non-null.
     */
    private static byte[] encodedBytes;
    private static final String TAG;
    /**
     * Added to the requested length to give the character count, and added to a table value in the
     * escaped case.
     */
    private static int apduKey;
    /**
     * Added to charBase to form the first decoded character.
     */
    private static int handlerOffset;
    private static int descState;
    private final ILogger mLogger = DESFireLightContext.getInstance().getLogger();
    private byte[] fileIDResponse;

    static {
        MFPGetFileIDCommand.buildOffset = 2088669192;
        MFPGetFileIDCommand.tagState = 0;
        MFPGetFileIDCommand.encodedBytes = new byte[] {};
        TAG = "MFPGetFileIDCommand";
        MFPGetFileIDCommand.apduKey = 1;
        MFPGetFileIDCommand.handlerOffset = 1749246955;
        MFPGetFileIDCommand.descState = 1;
    }

    // Decodes an encoded string constant from the encoded table, one delta per char.
    private static String decodeString(final int charBase, final int length, final byte xorKey, final short offset, final int index) {
        final StringBuilder sb = new StringBuilder();
        int key = MFPGetFileIDCommand.apduKey;
        // With apduKey 1, a requested length of 17 gives 18 characters.
        int count = length + key;
        int extra = 0;
        int position = 1;
        int escaped;
        // A count of -1 marks the escaped case, where the real count is read from the table at
        // buildOffset + index.
        if ((count == -1 ? 0 : 1) != 1) {
            int next = MFPGetFileIDCommand.tagState + 23;
            MFPGetFileIDCommand.descState = next % 128;
            int parity = next % 2;
            escaped = 1;
        } else {
            escaped = 0;
        }
        if (escaped != 0) {
            byte[] bytes = MFPGetFileIDCommand.encodedBytes;
            if ((bytes != null ? 0 : 1) != 1) {
                count = (byte) (bytes[MFPGetFileIDCommand.buildOffset + index] + key);
            } else {
                count = (short) (MFPGetFileIDCommand.readerArray[MFPGetFileIDCommand.buildOffset + index] + key);
            }
        }
        // A count of zero or less skips decoding and returns an empty string.
        if ((count > 0 ? 1 : 0) == 1) {
            int state = MFPGetFileIDCommand.tagState;
            int next = state + 9;
            MFPGetFileIDCommand.descState = next % 128;
            int parity = next % 2;
            int start = index + count - 2 + MFPGetFileIDCommand.buildOffset;
            if (escaped != 0) {
                state += 7;
                MFPGetFileIDCommand.descState = state % 128;
                int stateParity = state % 2;
                extra = 1;
            }
            int cursor = start + extra;
            // The sum is computed in int arithmetic and then cut to a char.
            char c = (char) (charBase + MFPGetFileIDCommand.handlerOffset);
            sb.append(c);
            int after = MFPGetFileIDCommand.tagState + 9;
            MFPGetFileIDCommand.descState = after % 128;
            int afterParity = after % 2;
            // Each further character is the previous one plus ((table[cursor] + offset) ^ xorKey).
            // The cursor moves back one slot each step, so the result holds count characters.
            for (; position < count; position++) {
                byte[] bytes = MFPGetFileIDCommand.encodedBytes;
                int nextCursor;
                short delta;
                if (bytes != null) {
                    nextCursor = cursor - 1;
                    delta = (byte) (bytes[cursor] + offset);
                } else {
                    short[] shorts = MFPGetFileIDCommand.readerArray;
                    nextCursor = cursor - 1;
                    delta = (short) (shorts[cursor] + offset);
                }
                c += delta ^ xorKey;
                cursor = nextCursor;
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public MFPGetFileIDCommand() {
    }
    
    /**
     * The parity of tagState + 3 selects which tag arguments go to decodeString; the message is
     * then logged at DEBUG level under that interned tag.
     */
    private void logDebug(final String message) {
        final int next = MFPGetFileIDCommand.tagState + 3;
        MFPGetFileIDCommand.descState = next % 128;
        final int parity = next % 2;
        final int one = 1;
        ILogger logger;
        ILogger.LogLevel logLevel;
        int length;
        int xorKey;
        if ((parity == 0 ? 1 : 0) != 1) {
            logger = this.mLogger;
            logLevel = ILogger.LogLevel.DEBUG;
            length = 18;
            xorKey = 34;
        }
        else {
            logger = this.mLogger;
            logLevel = ILogger.LogLevel.DEBUG;
            length = 4;
            xorKey = 95;
        }
        String tag = MFPGetFileIDCommand.decodeString(-1749246878, length, (byte) xorKey, (short) 0, -2088669106).intern();
        ((AppLogger) logger).log(logLevel, tag, message);
        final int after = MFPGetFileIDCommand.descState + 47;
        MFPGetFileIDCommand.tagState = after % 128;
        if ((after % 2 == 0 ? 0 : one) == 0) {
            return;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }
    
    /**
     * Carries only the instruction with default P1/P2; apduFormat is not read.
     */
    @Override
    public MIFAREPrimeAPDU generateAPDU(final MFPCard.APDUFormat apduFormat) {
        final MIFAREPrimeAPDU mifarePrimeAPDU = new MIFAREPrimeAPDU(CLA_90, GET_FILE_ID, P1_DEFAULT, P2_DEFAULT);
        final int n = MFPGetFileIDCommand.descState + 1;
        MFPGetFileIDCommand.tagState = n % 128;
        final int parity = n % 2;
        return mifarePrimeAPDU;
    }
    
    /**
     * Unauthenticated sends are Plain and authenticated ones are MAC. This holds on the branch
     * taken when descState + 39 is even.
     */
    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(final boolean authenticated) {
        final int next = MFPGetFileIDCommand.descState + 39;
        int reduced = next % 128;
        MFPGetFileIDCommand.tagState = reduced;
        final int parity = next % 2;
        final int zero = 0;
        if ((parity != 0 ? 0 : 1) != 0) {
            if ((!authenticated ? 1 : zero) != 0) {
                return MFPCard.CommunicationMode.Plain;
            }
            reduced += 81;
            MFPGetFileIDCommand.descState = reduced % 128;
            final int reducedParity = reduced % 2;
            return MFPCard.CommunicationMode.MAC;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }
    
    /**
     * The reply is MAC when authenticated and Plain otherwise, with no dependence on parity.
     */
    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(final boolean authenticated) {
        int state = MFPGetFileIDCommand.tagState;
        final int next = state + 79;
        MFPGetFileIDCommand.descState = next % 128;
        final int parity = next % 2;
        if ((authenticated ? 0 : 1) != 1) {
            state += 85;
            MFPGetFileIDCommand.descState = state % 128;
            final int stateParity = state % 2;
            return MFPCard.CommunicationMode.MAC;
        }
        return MFPCard.CommunicationMode.Plain;
    }
    
    @Override
    public void handleResponse(final ResponseAPDU responseAPDU) {
        Error.checkForISO7816Error(responseAPDU.getResponseCode());
        final byte[] responseData = responseAPDU.getResponseData();
        final StringBuilder sb = new StringBuilder();
        // Logs a decoded prefix followed by the raw reply bytes.
        this.logDebug(BytesOutputAppender.appendBytesOutput((ByteUtils) InternedAppender.appendInterned(MFPGetFileIDCommand.decodeString(-1749246885, 17, (byte)(-94), (short)0, -2088669192), sb), responseData, sb));
        validLength: {
            // A null reply goes straight to the failure path below.
            if (responseData != null) {
                // A 5-byte reply is always accepted. Any other length passes only if it is 6 when
                // tagState + 5 is odd, or 48 when it is even; so a 6-byte reply passes only on odd
                // parity.
                if (responseData.length != 5) {
                    final int next = MFPGetFileIDCommand.tagState + 5;
                    MFPGetFileIDCommand.descState = next % 128;
                    if ((next % 2 == 0 ? 1 : 0) != 1 ? (responseData.length == 6 ? 0 : 1) == 1 : responseData.length != 48) {
                        break validLength;
                    }
                }
                // Stored before execution is marked over, so returnResponse returns this reply.
                this.fileIDResponse = responseData;
                final int next = MFPGetFileIDCommand.tagState + 49;
                final int reduced = MFPGetFileIDCommand.descState = next % 128;
                final int parity = next % 2;
                final int after = reduced + 47;
                MFPGetFileIDCommand.tagState = after % 128;
                final int afterParity = after % 2;
                this.setExecutionOver(true);
                return;
            }
        }
        // A rejected reply is logged and then throws, leaving nothing stored and execution not
        // marked over.
        this.logDebug(MFPGetFileIDCommand.decodeString(-1749246879, 31, (byte)105, (short)0, -2088669175).intern());
        throw new SecureMessagingException(MFPGetFileIDCommand.decodeString(-1749246885, 38, (byte)(-89), (short)0, -2088669144).intern());
    }
    
    @Override
    public boolean isAuthenticationRequired() {
        // The command may be sent without prior authentication.
        final int tagState = MFPGetFileIDCommand.tagState;
        final int next = tagState + 41;
        MFPGetFileIDCommand.descState = next % 128;
        final int parity = next % 2;
        final int after = tagState + 73;
        MFPGetFileIDCommand.descState = after % 128;
        final int afterParity = after % 2;
        return false;
    }
    
    @Override
    public Object returnResponse() {
        final int next = MFPGetFileIDCommand.descState + 13;
        final int reduced = MFPGetFileIDCommand.tagState = next % 128;
        final int parity = next % 2;
        // Null until handleResponse has accepted a reply.
        final byte[] fileIDResponse = this.fileIDResponse;
        final int after = reduced + 89;
        MFPGetFileIDCommand.descState = after % 128;
        if ((after % 2 == 0 ? 1 : 0) != 1) {
            return fileIDResponse;
        }
        try {
            int trap = 8 / 0;
            return fileIDResponse;
        } catch (Throwable e) {
            throw e;
        }
    }
}
