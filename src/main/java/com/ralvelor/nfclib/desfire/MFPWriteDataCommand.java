/*
 * Builds the Write Data command frames for a MIFARE Prime card and splits a large buffer across
 * successive calls to generateAPDU. Each call checks the buffer, the file number and the offset.
 * It then sends a chunk of at most 224 bytes when the secure messaging manager reports
 * authentication, or at most 248 bytes otherwise. After each chunk it advances mOffset and trims
 * mData so the next call continues where the last one stopped. isExecutionOver becomes true only
 * when the rest fits in one frame, and handleResponse hands that flag to setExecutionOver, so
 * generateAPDU and handleResponse alternate until the last chunk.
 */
package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CLA_90;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P1_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P2_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.WRITE_DATA_COMMAND;

import exceptions.CardException;

import crypto.BlockHelper;

import app.update.ParcelUtils;

import crypto.cmac.ByteUtils;

import nfc.card.ServiceLocator;

import java.util.Arrays;
import java.util.Objects;

/**
 * <p>
 * MFPWriteDataCommand: This class is specific for MIFARE PRIME card.
 * Command for MFPWriteData implementation on the card
 * </p>
 */
class MFPWriteDataCommand extends AbstractMIFAREPrimeCommand {
    /**
     * Static values that transformCharBuffers XORs into every output char, together with keyA and
     * keyB.
     */
    private static char xorKeyChar = '\uc974';
    private static int keyA;
    private static long keyB;
    // Counters driving the control-flow obfuscation
    private static int counter = 1;
    /**
     * Static, so this and counter are shared by every instance and change on most method calls.
     */
    private static int tempCounter;
    /**
     * <p> <i>File Number</i>
     */
    private final int mFileNumber;

    /**
     * <p> <i>Offset within file</i>
     */
    private int mOffset;

    /**
     * <p> <i>Communication mode for the command</i>
     */
    private final MFPCard.CommunicationMode mCommunicationMode;

    /**
     * <p> <i>Write access</i>
     */
    private final byte writeAccess;

    /**
     * <p> <i>Read and Write Access</i>
     */
    private final byte readWriteAccess;

    /**
     * <p> <i>indicates completion of the Command framing and processing.</i>
     */
    private boolean isExecutionOver;

    /**
     * <p> <i>Byte array of Data to be written</i>
     */
    private byte[] mData;

    /**
     * Decodes an obfuscated string.
     */
    private static String transformCharBuffers(String state, String key, int stateDelta, char keyMask, String data) {
        // Produces each output char by XORing the matching data char with a rolling key slot and
        // the static key fields; ParcelUtils.mixChars updates the key and state working copies
        // before every char.
        Object dataSource = data;
        Object keySource = key;
        Object stateSource = state;
        int step = tempCounter + 65;
        counter = step % 128;
        if ((step % 2 == 0 ? 3 : 61) != 61) {
            try {
                int trap = 82 / 0;
            } catch (Throwable e) {
                throw e;
            }
            if (data != null) {
                dataSource = data.toCharArray();
            }
        } else if (data != null) {
            dataSource = data.toCharArray();
        }
        // A null data leaves dataSource null, so this cast yields null.
        char[] dataChars = (char[]) dataSource;
        if ((key != null ? 0 : 1) != 1) {
            keySource = key.toCharArray();
            int keyStep = tempCounter + 47;
            counter = keyStep % 128;
            int keyParity = keyStep % 2;
        }
        char[] keyChars = (char[]) keySource;
        char[] stateChars = (char[]) (state != null ? state.toCharArray() : stateSource);
        // Working copies are changed by mixChars on each step, so keyChars and stateChars keep
        // their first contents.
        char[] keyState = keyChars.clone();
        char[] mixState = stateChars.clone();
        // Only the first key char is masked and only the third state char is shifted, so keyMask
        // and stateDelta each seed just one slot.
        keyState[0] = (char) (keyMask ^ keyState[0]);
        mixState[2] += (char) stateDelta;
        int length = dataChars.length;
        char[] result = new char[length];
        for (int index = 0; (index < length ? 0 : 1) != 1; index++) {
            int loopStep = counter + 33;
            tempCounter = loopStep % 128;
            int loopParity = loopStep % 2;
            ParcelUtils.mixChars(keyState, mixState, index);
            // The key slot cycles through four positions: index 0 reads slot 3, index 1 reads slot
            // 0 and index 4 reads slot 3 again; the long XOR is narrowed through int to char,
            // which keeps the low 16 bits.
            result[index] = (char) (int) (dataChars[index] ^ keyState[(index + 3) % 4] ^ keyB ^ keyA ^ xorKeyChar);
        }
        return new String(result);
    }


    /**
     * <p> <i>Defines the constructor for this Command class.</i>
     *
     * @param fileNumber          (int) File Number
     * @param offset              (int) Offset within file
     * @param data                (byte[]) Buffer of data to be written
     * @param communicationMode   (CommunicationMode) Communication mode for the command
     * @param writeAccess         (byte) Write Access type
     * @param readWriteAccessType (byte) ReadWrite Access type
     */
    public MFPWriteDataCommand(int fileNumber, int offset, byte[] data, MFPCard.CommunicationMode communicationMode,
                               byte writeAccess, byte readWriteAccessType) {
        // Only stores its arguments; all validation waits until generateAPDU.
        mFileNumber = fileNumber;
        mOffset = offset;
        // generateAPDU later replaces mData with Arrays.copyOfRange slices and only reads from the
        // array passed in, so the caller's buffer is never modified.
        mData = data;
        mCommunicationMode = communicationMode;
        this.writeAccess = writeAccess;
        readWriteAccess = readWriteAccessType;
    }

    /**
     * <p> <i>Specific implementation of method <code>generateAPDU</code> from AbstractMIFAREPrimeCommand class.
     * Handles the Write data command for MIFARE prime card. </i>
     *
     * @param apduFormat (APDUFormat) APDU format of the command
     * @return MIFAREPrimeAPDU  Generated Command APDU
     * @throws CardException Card Operation failure
     */
    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat apduFormat) {
        int step = counter + 1;
        tempCounter = step % 128;
        int parity = step % 2;
        byte[] data = this.mData;
        // Null and empty buffers are both rejected with CardException before any frame is built.
        if (data == null) {
            throw new CardException(transformCharBuffers("", "", 1077089631, '\0', "").intern());
        }
        if (data.length == 0) {
            throw new CardException(transformCharBuffers("", "", 0, '\uc235', "").intern());
        }
        // The mask clears the top bit, so 0x85 becomes 5 and passes, while 0x40 stays 64 and is
        // rejected as above 31.
        int fileNo = mFileNumber & 0x7f;
        if (fileNo > 31) {
            throw new CardException(transformCharBuffers("", "", 894723244, '\0', "").intern());
        }
        // Only negative offsets are rejected here; the offset is later encoded in three bytes.
        if (this.mOffset < 0) {
            throw new CardException(transformCharBuffers("", "", 0, '\u801a', "").intern());
        }
        // This result decides the chunk limit: 224 bytes when authenticated, 248 bytes when not.
        boolean authenticated = MFPSecureMessagingManager.getIns().isAuthenticated();
        byte[] fullData = this.mData;
        if ((authenticated ? 69 : 71) == 69) {
            int authStep = tempCounter + 75;
            counter = authStep % 128;
            int authParity = authStep % 2;
            // Authenticated frames carry at most 224 data bytes
            if (fullData.length > 224) {
                // Example: 500 bytes at offset 10, authenticated. The first call sends bytes 0–223
                // at offset 10 and leaves mOffset 234 with 276 bytes. The second call sends 224
                // bytes at 234 and leaves 52. The third call sends the last 52 bytes at 458 and
                // sets isExecutionOver.
                this.mData = Arrays.copyOfRange(fullData, 0, 224);
                CommandAPDU apdu = new MIFAREPrimeAPDU(CLA_90, WRITE_DATA_COMMAND, P1_DEFAULT, P2_DEFAULT);
                BlockHelper concatHelper = ServiceLocator.getProvider();
                // The header is the file number byte, then the offset and the chunk length, each
                // as three little-endian bytes, which makes 7 bytes in all; the length is that of
                // the chunk, not of the whole buffer.
                byte[][] headerParts = new byte[3][];
                headerParts[0] = new byte[]{(byte) fileNo};
                BlockHelper offsetHelper = ServiceLocator.getProvider();
                int offset = this.mOffset;
                headerParts[1] = ((ByteUtils) offsetHelper).intToLeBytes(offset, 3);
                BlockHelper lengthHelper = ServiceLocator.getProvider();
                int length = this.mData.length;
                headerParts[2] = ((ByteUtils) lengthHelper).intToLeBytes(length, 3);
                MIFAREPrimeAPDU concatAll = (MIFAREPrimeAPDU) apdu
                        .setCommandHeader(((ByteUtils) concatHelper).concatAll(headerParts))
                        .setCommandData(this.mData);
                // The offset and remaining data change only after the frame holds its own chunk
                // array, so reassigning mData does not alter the returned frame.
                this.mOffset = offset + 224;
                this.mData = Arrays.copyOfRange(fullData, 224, fullData.length);
                int endStep = tempCounter + 63;
                counter = endStep % 128;
                int endParity = endStep % 2;
                return concatAll;
            }
        }
        // Plain frames carry at most 248 data bytes
        if ((!authenticated ? 1 : 0) != 0 && fullData.length > 248) {
            int offset = this.mOffset;
            this.mData = Arrays.copyOfRange(fullData, 0, 248);
            CommandAPDU apdu = new MIFAREPrimeAPDU(CLA_90, WRITE_DATA_COMMAND, P1_DEFAULT, P2_DEFAULT);
            BlockHelper concatHelper = ServiceLocator.getProvider();
            byte[][] headerParts = new byte[3][];
            headerParts[0] = new byte[]{(byte) fileNo};
            headerParts[1] = ((ByteUtils) ServiceLocator.getProvider()).intToLeBytes(offset, 3);
            BlockHelper lengthHelper = ServiceLocator.getProvider();
            int length = this.mData.length;
            headerParts[2] = ((ByteUtils) lengthHelper).intToLeBytes(length, 3);
            MIFAREPrimeAPDU concatAll = (MIFAREPrimeAPDU) apdu
                    .setCommandHeader(((ByteUtils) concatHelper).concatAll(headerParts))
                    .setCommandData(this.mData);
            this.mOffset = offset + 248;
            this.mData = Arrays.copyOfRange(fullData, 248, fullData.length);
            return concatAll;
        }
        // The rest of the data fits in one frame, so this is the last chunk and the flag lets
        // handleResponse finish the command.
        this.isExecutionOver = true;
        CommandAPDU apdu = new MIFAREPrimeAPDU(CLA_90, WRITE_DATA_COMMAND, P1_DEFAULT, P2_DEFAULT);
        BlockHelper concatHelper = ServiceLocator.getProvider();
        byte[][] headerParts = new byte[3][];
        headerParts[0] = new byte[]{(byte) fileNo};
        BlockHelper offsetHelper = ServiceLocator.getProvider();
        int offset = this.mOffset;
        headerParts[1] = ((ByteUtils) offsetHelper).intToLeBytes(offset, 3);
        BlockHelper lengthHelper = ServiceLocator.getProvider();
        int length = this.mData.length;
        headerParts[2] = ((ByteUtils) lengthHelper).intToLeBytes(length, 3);
        return (MIFAREPrimeAPDU) apdu.setCommandHeader(((ByteUtils) concatHelper).concatAll(headerParts))
                .setCommandData(this.mData);
    }

    /**
     * Returns the configured mode only when neither writeAccess nor readWriteAccess equals 14;
     * otherwise it returns Plain. isCmac is not read.
     */
    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isCmac) {
        if ((writeAccess != 14 ? 85 : 20) == 85) {
            int step = tempCounter + 123;
            counter = step % 128;
            int parity = step % 2;
            if ((readWriteAccess == 14 ? 0 : 1) == 1) {
                return mCommunicationMode;
            }
        }
        MFPCard.CommunicationMode communicationMode = MFPCard.CommunicationMode.Plain;
        int step = tempCounter + 89;
        counter = step % 128;
        int parity = step % 2;
        return communicationMode;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isCmac) {
        int current = counter;
        int step = current + 41;
        tempCounter = step % 128;
        int parity = step % 2;
        // Applies the same access-byte rule as getCommandCommunicationMode to choose between the
        // configured mode and Plain.
        if ((writeAccess != 14 ? 0 : 1) == 0) {
            current += 11;
            tempCounter = current % 128;
            int currentParity = current % 2;
            if (readWriteAccess != 14) {
                return mCommunicationMode;
            }
        }
        MFPCard.CommunicationMode communicationMode = MFPCard.CommunicationMode.Plain;
        int endStep = counter + 123;
        tempCounter = endStep % 128;
        if ((endStep % 2 != 0 ? 63 : 83) != 63) {
            return communicationMode;
        }
        try {
            Objects.requireNonNull(null);
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Checks the status word first, then passes isExecutionOver, which is false for every chunk
     * but the last, so only the final chunk's response marks the command finished.
     */
    @Override
    public void handleResponse(ResponseAPDU response) {
        int step = counter + 49;
        tempCounter = step % 128;
        if ((step % 2 != 0 ? 93 : 44) != 44) {
            Error.checkForISO7816Error(response.getResponseCode());
            setExecutionOver(isExecutionOver);
            try {
                int trap = 97 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            Error.checkForISO7816Error(response.getResponseCode());
            setExecutionOver(isExecutionOver);
        }
        int endStep = counter + 7;
        tempCounter = endStep % 128;
        if ((endStep % 2 != 0 ? 24 : 84) != 24) {
            return;
        }
        try {
            int trap = 46 / 0;
            return;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public boolean isAuthenticationRequired() {
        int step = counter + 49;
        int current = step % 128;
        tempCounter = current;
        int parity = step % 2;
        // Returns true only when neither access byte equals 14.
        if ((writeAccess != 14 ? 19 : 66) != 19 || (readWriteAccess != 14 ? 0 : 1) == 1) {
            current += 11;
            counter = current % 128;
            if (current % 2 != 0) {
                return false;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        return true;
    }

    /**
     * A write produces no response payload; the value returned is null.
     */
    @Override
    public Object returnResponse() {
        int step = counter + 107;
        int current = tempCounter = step % 128;
        int parity = step % 2;
        int nextStep = current + 35;
        counter = nextStep % 128;
        if ((nextStep % 2 == 0 ? 0 : 1) != 0) {
            return null;
        }
        try {
            int trap = 81 / 0;
            return null;
        } catch (Throwable e) {
            throw e;
        }
    }
}
