package com.ralvelor.nfclib.desfire;

import crypto.cmac.ByteUtils;
import exceptions.ApduException;
import exceptions.SecureMessagingException;

class Error {
    private static int callCount;
    private static int stateIndex = 1;
    private static char[] encodedChars = {};
    private static long xorKey = 2074732952559587840L;

    public static final String INVALID_RESPONSE_RECEIVED = "Invalid response received!";
    public static final String PC_0C_ERROR_DESC_1BYTE = "Command length different from 1 byte";
    public static final String PC_0C_ERROR_DESC_9BYTES = "Command length different from 9 byte";
    public static final String PC_0B_ERROR_KEY_DIS_DESC = "Command is received when the targeted KeyID.VCProximityKey is still disabled";
    public static final String PC_0B_ERROR_DESC = "Unexpected Command";
    public static final String FILE_IS_NOT_TYPE_OF = "File is not type of ";
    public static final String INVALID_TRANSACTION_IDENTIFIER = "Invalid transaction identifier !!";
    public static final String LIMITED_CREDIT_NOT_ENABLED = "Limited credit not enabled for Value file !!";
    public static final String NEGATIVE_NUMBER = " Credit or debit value can't be negative !!";
    public static final String PC_07_ERROR_DESC = "Cummulated RndR bytes received exceed 8 bytes";
    public static final String PC_0C_ERROR_RANGE_DESC = "Len is not within valid range or pRndC doesn't map with Len";
    public static final String RANDOM_ID_CONFIGURED_AUTH_REQUIRED = "PICC is configured for Random ID, an authentication with any authentication key is required";
    public static final String INVALID_PARAMS = "Invalid Parameters! ";
    public static final String INVALID_SET_CONFIG_DATA = "Invalid Set Config Data!!";
    public static final String INVALID_TMC_TMV_LENGTH = "TMC or TMV length is incorrect ";
    public static final String INVALID_FILETYPE = "Invalid file type";
    public static final String MAC_MISMATCHED = "Invalid secure messaging MAC!";
    public static final String MISMATCH_IN_RANDOM_CHALLENGE = "Mismatch in random challenge exchanged!";
    public static final String PC_CA_ERROR_DESC = "Chained command or multiple pass command ongoing.";
    public static final String MAC_NOT_RECEIVED = "Secure Messaging MAC not received in response!";
    public static final String INVALID_LOWER_LIMIT = "Lower limit must be less than or equal to Upper limit!!!";
    public static final String INVALID_VALUE = "Value must be in the range (LowerLimit < Value < UpperLimit";
    public static final String LENGTH_OUT_OF_RANGE = "Length is out of range!!! (0 < Length < fileSize).";
    public static final String INVALID_OFFSET = "offset is out of range!!! (0 < Offset < (filesize-1)).";
    public static final String INVALID_LENGTH_RESPONSE_RECEIVED = "Invalid length of response!";
    public static final String COMMAND_NOT_SUPPORTED_IN_AUTH_STATE = "Command not supported in authenticated mode !!";
    public static final String INVALID_KEYDATA = "Key Data must be 16 bytes long!!!";
    public static final String VALUE_FILE_CONFIG_NULL = "Value FIle Configuration cannot be NULL!!!";
    public static final String COMM_MODE_CANNOT_BE_NULL = "Communication Mode cannot be null!!!";
    public static final String FILE_SETTINGS_CANNOT_BE_NULL = "File Settings cannot be null!!!";
    public static final String INVALID_DFNAME_LENGTH = "DfName cannot be NULL. It should be {0 < DFName <= 16 bytes}!!!";
    public static final String INVALID_FILEID_LENGTH = "File ID length should be between 5 or 6";
    public static final String INVALID_ISOFileID = "Invalid ISO File ID!!!";
    public static final String COMMAND_NOT_SUPPORTED = "Command is not supported!!!";
    public static final String INVALID_FILE_NUMBER = "File number [fileNumber] must be between 0 and 31(both inclusive)";
    public static final String INVALID_KEY_LENGTH = "Invalid key length";
    public static final String INVALID_FILE_TYPE = "Invalid file type!!!";
    public static final String INVALID_KEY_NUMBER = "Invalid Key Number!!! Possible values are 0x00 to 0x04";
    public static final String INVALID_WRITE_ACCESS = "Write access must be 0x0F!!!";
    public static final String ERROR_IN_NONFIRST_AUTH = "Error in Non first LRP authentication. Challenge mismatch!";

    public Error() {}

    // Decodes an obfuscated string stored in encodedChars.
    private static String decodeString(int length, char key, int offset) {
        int i = callCount + 5;
        stateIndex = i % 128;
        char[] chars;
        int fixedRotationChar_step;
        if (i % 2 != 0) {
            fixedRotationChar_step = 0;
            chars = new char[length];
        } else {
            fixedRotationChar_step = 1;
            chars = new char[length];
        }
        boolean loop = fixedRotationChar_step < length;
        while (loop) {
            char processedChar = (char) (encodedChars[offset + fixedRotationChar_step] ^ (fixedRotationChar_step * xorKey) ^ key);
            int i2 = callCount + 115;
            stateIndex = i2 % 128;
            int i3 = i2 % 2;
            chars[fixedRotationChar_step] = processedChar;
            fixedRotationChar_step++;
            loop = fixedRotationChar_step < length;
        }
        return new String(chars);
    }

    public static class Code {
        // Response status codes (SW2)
        public static final byte RESP_SUCCESS = (byte) 0x90;
        public static final byte RESP_OPERATION_OK = (byte) 0x00;
        public static final byte RESP_ADDITIONAL_FRAME = (byte) 0xAF;
    }

    /**
     * ISO7816 response errors
     */
    public static void checkForISO7816Error(byte[] rcvd) {
        if (rcvd != null) {
            int i = stateIndex + 13;
            callCount = i % 128;
            boolean longEnough = i % 2 != 0 ? rcvd.length >= 4 : rcvd.length >= 2;
            if (longEnough) {
                checkStatus:
                {
                    if ((rcvd[0] & 255) == 145 || (rcvd[0] & 255) == 144) {
                        int i2 = stateIndex + 43;
                        callCount = i2 % 128;
                        int i3 = i2 % 2;
                        if (rcvd[1] == 0x00 || rcvd[1] == Code.RESP_ADDITIONAL_FRAME || rcvd[1] == Code.RESP_SUCCESS) {
                            break checkStatus;
                        }
                    }
                    StringBuilder appendTo = new StringBuilder();
                    ByteUtils appendBytes = (ByteUtils) InternedAppender.appendInterned(decodeString(8, '\u07b6', 27), appendTo);
                    throw new ApduException(ByteArrayAppender.appendBytes(appendBytes, rcvd, appendTo));
                }
                int i4 = stateIndex + 43;
                callCount = i4 % 128;
                if (i4 % 2 == 0) {
                    return;
                }
                throw null;
            }
        }
        throw new SecureMessagingException(decodeString(27, '\u0000', 0).intern());
    }
}
