/*
 * Builds the GET_FILE_COUNTERS command for one file and keeps the first five bytes the card
 * returns. The constructor reads the file's communication mode and two SDM access nibbles from the
 * given settings. Those nibbles then decide the communication mode of both command and response,
 * and whether authentication is needed. handleResponse checks the status word, prints the response
 * data in hex to standard output, stores the counter bytes and marks the command over.
 * returnResponse hands back that stored array, so it is null until a response of at least five
 * bytes has been handled.
 */
package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CLA_90;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.GET_FILE_COUNTERS;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P1_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P2_DEFAULT;

import crypto.cmac.ByteUtils;
import java.util.Arrays;

class NTAG424DNATTGetFileCounters extends AbstractMIFAREPrimeCommand {
    private static char[] decodeTable = {};
    private static boolean decodeFromChars = true;
    private static int decodeKey = 256;
    private static boolean decodeFromBytes = true;
    private final byte sdmCtrAccess;
    private final byte sdmReadAccess;
    private final int fileNumber;
    private byte[] getFileCounterResponse;
    private final MFPCard.CommunicationMode mCommunicationMode;

    /**
     * Decodes an obfuscated string from either the byte, char or int codes, read back to front.
     */
    private static String decode(int[] codes, int shift, String chars, String bytes) {
        try {
            byte[] byteCodes = bytes != null ? bytes.getBytes("ISO-8859-1") : null;
            char[] charCodes = chars != null ? chars.toCharArray() : null;
            char[] table = decodeTable;
            int key = decodeKey;
            if (decodeFromBytes) {
                int length = byteCodes.length;
                char[] result = new char[length];
                for (int i = 0; i < length; i++) {
                    result[i] = (char) (table[byteCodes[length - 1 - i] + shift] - key);
                }
                return new String(result);
            }
            if (decodeFromChars) {
                int length = charCodes.length;
                char[] result = new char[length];
                for (int i = 0; i < length; i++) {
                    result[i] = (char) (table[charCodes[length - 1 - i] - shift] - key);
                }
                return new String(result);
            }
            int length = codes.length;
            char[] result = new char[length];
            for (int i = 0; i < length; i++) {
                result[i] = (char) (table[codes[length - 1 - i] - shift] - key);
            }
            return new String(result);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public NTAG424DNATTGetFileCounters(int fileNo, NTAG424DNATTFileSettings fileSettings) {
        this.fileNumber = fileNo;
        this.mCommunicationMode = fileSettings.getCommunicationMode();
        byte[] sdmAccessRights = fileSettings.getSdmAccessRights();
        // Read access is the high nibble of byte 1 and counter access is the low nibble of byte 0.
        // The mask after the shift removes sign extension, so a byte 1 of 0xF2 gives 15, not -1.
        this.sdmReadAccess = (byte) ((sdmAccessRights[1] >> 4) & 15);
        this.sdmCtrAccess = (byte) (sdmAccessRights[0] & 15);
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
        MIFAREPrimeAPDU getFileCounterAPDU = new MIFAREPrimeAPDU(CLA_90, GET_FILE_COUNTERS, P1_DEFAULT, P2_DEFAULT);
        // The only command data is the file number, cast to a single byte.
        getFileCounterAPDU.setCommandHeader(new byte[]{(byte) this.fileNumber});
        return getFileCounterAPDU;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean iso) {
        // If either nibble equals 14, the exchange is Plain whatever mode the file uses. This
        // mirrors isAuthenticationRequired, so a command that skips authentication is also sent
        // unprotected.
        if (this.sdmReadAccess == 14 || this.sdmCtrAccess == 14) {
            return MFPCard.CommunicationMode.Plain;
        }
        return this.mCommunicationMode;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean iso) {
        if (this.sdmReadAccess == 14 || this.sdmCtrAccess == 14) {
            return MFPCard.CommunicationMode.Plain;
        }
        return this.mCommunicationMode;
    }

    @Override
    public void handleResponse(ResponseAPDU mfpResponse) {
        Error.checkForISO7816Error(mfpResponse.getResponseCode());
        byte[] responsData = mfpResponse.getResponseData();
        StringBuilder builder = new StringBuilder();
        System.out.println(builder.append(((ByteUtils) InternedAppender.appendInterned(decode(null, 127, null,
                ""),
                builder)).toHexString(responsData)).toString());
        // A response shorter than five bytes is ignored here and leaves the stored counter as it
        // was, yet the command is still marked over below.
        if (responsData != null && responsData.length >= 5) {
            this.getFileCounterResponse = Arrays.copyOfRange(responsData, 0, 5);
        }
        setExecutionOver(true);
    }

    /**
     * Determines whether authentication is necessary based on the SDM read and counter access rights.
     *
     * @return true if authentication is required, false otherwise.
     */
    @Override
    public boolean isAuthenticationRequired() {
        // Authentication is required unless SDM read or counter access is set to 0x0E, which means no authentication is required.
        return (this.sdmReadAccess != 14) && (this.sdmCtrAccess != 14);
    }

    @Override
    public Object returnResponse() {
        return this.getFileCounterResponse;
    }

    /**
     * Throws the given Throwable unchanged, checked or not, without wrapping it. The declared
     * RuntimeException return only lets callers write throw rethrow(...) so the compiler sees that
     * branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
