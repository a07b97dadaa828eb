/*
 * Reads a file's data through MFPReadDataCommand, splitting one request into two reads when the
 * length is above the per-frame limit for the current session state. The limit is 239 bytes when
 * secure messaging reports an authenticated session and 247 otherwise, and a length of 0 is also
 * read in two parts. Both methods share this logic: the first takes a file-settings object, while
 * the second takes communication mode, access rights and key option directly. Chunks are joined
 * with concatAll in the order they were read.
 */
package com.ralvelor.nfclib.desfire;

import nfc.card.ServiceLocator;
import crypto.cmac.ByteUtils;

class NTAG424DNATTHelper {
    private static final String TAG = "";
    private final int MAX_READ_LENGTH_WITHOUT_AUTH;
    private final int MAX_READ_LENGTH_WITH_AUTH;

    /**
     * The argument is not used, and both limits are fixed here.
     */
    public NTAG424DNATTHelper(ServiceLocator restriction) {
        this.MAX_READ_LENGTH_WITH_AUTH = 239;
        this.MAX_READ_LENGTH_WITHOUT_AUTH = 247;
    }

    public byte[] readDataHelper(int fileNo, int len, int offset, NTAG424DNATTFileSettings fileSettings) {
        boolean authenticated = MFPSecureMessagingManager.getIns().isAuthenticated();
        byte[] result = null;
        int i;
        // Example: when authenticated, len 300 reads 239 bytes at offset, then 61 bytes at offset
        // + 239, while len 0 reads 239 bytes and then 16.
        if (authenticated && (len > this.MAX_READ_LENGTH_WITH_AUTH || len == 0)) {
            // Read in two chunks; with a length of 0 the second chunk has a fixed size.
            int readLength = this.MAX_READ_LENGTH_WITH_AUTH;
            for (i = 0; i < 2; i++) {
                result = ((ByteUtils) ServiceLocator.getProvider()).concatAll(new byte[][]{result, (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPReadDataCommand((byte) fileNo, offset, readLength, fileSettings))});
                if (len == 0) {
                    readLength = 16;
                } else {
                    readLength = len - this.MAX_READ_LENGTH_WITH_AUTH;
                }
                // The offset advances by the full first-chunk size, so the second read starts
                // right after the first.
                offset += this.MAX_READ_LENGTH_WITH_AUTH;
            }
        } else if (authenticated || !(len > this.MAX_READ_LENGTH_WITHOUT_AUTH || len == 0)) {
            result = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPReadDataCommand((byte) fileNo, offset, len, fileSettings));
        } else {
            // Example: when unauthenticated, len 300 reads 247 bytes then 53, while len 0 reads
            // 247 bytes then 8.
            int readLength = this.MAX_READ_LENGTH_WITHOUT_AUTH;
            for (i = 0; i < 2; i++) {
                result = ((ByteUtils) ServiceLocator.getProvider()).concatAll(new byte[][]{result, (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPReadDataCommand((byte) fileNo, offset, readLength, fileSettings))});
                if (len == 0) {
                    readLength = 8;
                } else {
                    readLength = len - this.MAX_READ_LENGTH_WITHOUT_AUTH;
                }
                offset += this.MAX_READ_LENGTH_WITHOUT_AUTH;
            }
        }
        return result;
    }

    /**
     * Uses the same split rules as readDataHelper, but each read command is built from the
     * explicit mode, access bytes and key option.
     */
    public byte[] readDataWithCommModeAndAccessRightsHelper(int fileNo, int len, int offset, MFPCard.CommunicationMode commMode, byte readAccess, byte readWriteAccess, int keyOption) {
        boolean authenticated = MFPSecureMessagingManager.getIns().isAuthenticated();
        byte[] result = null;
        int i;
        if (authenticated && (len > this.MAX_READ_LENGTH_WITH_AUTH || len == 0)) {
            // Read in two chunks; with a length of 0 the second chunk has a fixed size.
            int readLength = this.MAX_READ_LENGTH_WITH_AUTH;
            for (i = 0; i < 2; i++) {
                result = ((ByteUtils) ServiceLocator.getProvider()).concatAll(new byte[][]{result, (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPReadDataCommand((byte) fileNo, offset, readLength, commMode, readAccess, readWriteAccess, keyOption))});
                if (len == 0) {
                    readLength = 16;
                } else {
                    readLength = len - this.MAX_READ_LENGTH_WITH_AUTH;
                }
                offset += this.MAX_READ_LENGTH_WITH_AUTH;
            }
        } else if (authenticated || !(len > this.MAX_READ_LENGTH_WITHOUT_AUTH || len == 0)) {
            result = (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPReadDataCommand((byte) fileNo, offset, len, commMode, readAccess, readWriteAccess, keyOption));
        } else {
            int readLength = this.MAX_READ_LENGTH_WITHOUT_AUTH;
            for (i = 0; i < 2; i++) {
                result = ((ByteUtils) ServiceLocator.getProvider()).concatAll(new byte[][]{result, (byte[]) MIFAREPrimeCommandController.INS.executeCommand(new MFPReadDataCommand((byte) fileNo, offset, readLength, commMode, readAccess, readWriteAccess, keyOption))});
                if (len == 0) {
                    readLength = 8;
                } else {
                    readLength = len - this.MAX_READ_LENGTH_WITHOUT_AUTH;
                }
                offset += this.MAX_READ_LENGTH_WITHOUT_AUTH;
            }
        }
        return result;
    }
}
