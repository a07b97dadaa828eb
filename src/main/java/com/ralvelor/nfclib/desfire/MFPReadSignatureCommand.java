/*
 * Sends a read-signature request with a single 0x00 header byte and expects a 56-byte signature
 * back. The two mode getters record whether a secure attempt was made. handleResponse relies on
 * that flag to decide whether to strip padding from the reply. So a mode getter must run before
 * handleResponse, and the flag reflects whichever getter ran last.
 */
package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CLA_90;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P1_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P2_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.READ_SIGNATURE_COMMAND;

import exceptions.SignatureLengthException;

class MFPReadSignatureCommand extends AbstractMIFAREPrimeCommand {

    private static final long DECODE_KEY = 5106161326172237727L;

    private boolean isAuthenticated;

    private byte[] readSignatureResponse;

    /**
     * Decodes an encoded string literal; the first character is the seed.
     */
    private static String decodeString(String encoded) {
        char[] chars = encoded.toCharArray();
        char seed = chars[0];
        char[] decoded = new char[chars.length - 1];
        for (int i = 1; i < chars.length; i++) {
            decoded[i - 1] = (char) (chars[i] ^ i * seed ^ DECODE_KEY);
        }
        return new String(decoded);
    }

    public MFPReadSignatureCommand() {

    }


    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
        MIFAREPrimeAPDU apdu = new MIFAREPrimeAPDU(CLA_90,
                READ_SIGNATURE_COMMAND, P1_DEFAULT, P2_DEFAULT);
        apdu.setCommandHeader(new byte[]{0x00});
        return apdu;

    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean attemptSecure) {
        // This side effect is what handleResponse later reads; with no getter called, the flag
        // stays false and no padding is removed.
        isAuthenticated = attemptSecure;
        return isAuthenticated ? MFPCard.CommunicationMode.Encrypted
                : MFPCard.CommunicationMode.Plain;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean attemptSecure) {
        isAuthenticated = attemptSecure;
        return isAuthenticated ? MFPCard.CommunicationMode.Encrypted
                : MFPCard.CommunicationMode.Plain;
    }

    @Override
    public void handleResponse(ResponseAPDU responseApdu) {
        Error.checkForISO7816Error(responseApdu.getResponseCode());
        readSignatureResponse = responseApdu.getResponseData();
        byte[] decSignResponse;
        if (isAuthenticated) {
            // Padding is stripped only on the secure path, before the length check, so a padded
            // encrypted reply is measured after stripping.
            decSignResponse = CryptoUtil.removeMethod2Padding(readSignatureResponse);
            readSignatureResponse = decSignResponse;
        }
        // Any result other than 0x38 (56) bytes is rejected before execution is marked over.
        if (readSignatureResponse.length != 0x38) {
            throw new SignatureLengthException(decodeString("").intern());
        }
        setExecutionOver(true);
    }

    @Override
    public boolean isAuthenticationRequired() {
        // No authentication is demanded; encryption happens only when the caller passes
        // attemptSecure as true.
        return false;
    }


    @Override
    public Object returnResponse() {
        return readSignatureResponse;
    }

}
