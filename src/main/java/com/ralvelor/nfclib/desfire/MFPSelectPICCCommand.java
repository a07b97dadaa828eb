/*
 * Builds a SELECT with P1 04 whose data is a fixed name held as an encoded hex string, decoded by
 * decodeChars and turned into bytes through the provider's hexToBytes. The command is sent in
 * plain mode and needs no authentication. Response handling clears the authenticated session state
 * and checks the ISO 7816 status before marking execution.
 */
package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CLA_00;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P2_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.SELECT_PICC;

import app.update.ParcelUtils;

import nfc.card.ServiceLocator;

import crypto.cmac.ByteUtils;

class MFPSelectPICCCommand extends AbstractMIFAREPrimeCommand {
    private static int stepSeed = 1;
    private static final String PICC_MF_NAME_HEX = "";
    private static int rotationIndex = 0;
    /**
     * Key characters are handed to ParcelUtils.decipher in the order A, D, B, C; changing any of
     * them, or that order, changes every decoded string.
     */
    private static char keyCharA = '\ud6e6';
    private static char keyCharB = '\u34c7';
    private static char keyCharC = '\ue9be';
    private static char keyCharD = '\u0ff0';

    public MFPSelectPICCCommand() {}

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat apduFormat) {
        MIFAREPrimeAPDU apdu = new MIFAREPrimeAPDU(CLA_00, SELECT_PICC, (byte) 0x04, P2_DEFAULT);
        // The hex string is decoded first, then interned, then converted into the command data
        // bytes.
        apdu.setCommandData(((ByteUtils) ServiceLocator.getProvider()).hexToBytes(decodeChars(PICC_MF_NAME_HEX).intern()));
        int step = stepSeed + 67;
        rotationIndex = step % 128;
        if (step % 2 != 0) {
            int unused = 89 / 0;
        }
        return apdu;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean authenticated) {
        int step = stepSeed + 91;
        rotationIndex = step % 128;
        if (step % 2 != 0) throw null;
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean authenticated) {
        int step = rotationIndex + 65;
        stepSeed = step % 128;
        if (step % 2 == 0) {
            int unused = 95 / 0;
        }
        stepSeed = (rotationIndex + 113) % 128;
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public void handleResponse(ResponseAPDU responseAPDU) {
        int step = stepSeed + 73;
        rotationIndex = step % 128;
        if (step % 2 != 0) {
            // Session state is reset before the status check in both branches, so the session is
            // cleared even when the check fails.
            MFPSecureMessagingManager.getIns().resetAuthStateAndClearSecureSessionData();
            Error.checkForISO7816Error(responseAPDU.getResponseCode());
            setExecutionOver(false);
        } else {
            MFPSecureMessagingManager.getIns().resetAuthStateAndClearSecureSessionData();
            Error.checkForISO7816Error(responseAPDU.getResponseCode());
            setExecutionOver(true);
        }
        rotationIndex = (stepSeed + 123) % 128;
    }

    @Override
    public boolean isAuthenticationRequired() {
        rotationIndex = (stepSeed + 43) % 128;
        int next = rotationIndex + 47;
        stepSeed = next % 128;
        if (next % 2 == 0) throw null;
        return false;
    }

    @Override
    public Object returnResponse() {
        int index = rotationIndex;
        int step = index + 67;
        stepSeed = step % 128;
        if (step % 2 == 0) throw null;
        index += 3;
        stepSeed = index % 128;
        if (index % 2 != 0) return null; else throw null;
    }

    // Decodes an obfuscated string constant two characters at a time; the first decoded char holds the length.
    private static String decodeChars(String encodedString) {
        int step = rotationIndex + 67;
        int next = step % 128;
        stepSeed = next;
        if (step % 2 == 0) throw null;
        char[] input = null;
        if (encodedString != null) {
            next += 3;
            rotationIndex = next % 128;
            input = encodedString.toCharArray();
        }
        // A null encodedString leaves input null, so input.length fails here with a
        // NullPointerException.
        char[] output = new char[input.length];
        char[] pair = new char[2];
        // Characters are consumed in pairs, so the input length must be even; an odd length makes
        // input[i + 1] run past the end.
        for (int i = 0; i < input.length; i += 2) {
            rotationIndex = (stepSeed + 31) % 128;
            pair[0] = input[i];
            pair[1] = input[i + 1];
            // Each pair is deciphered in place in the two-element buffer and then copied to the
            // same positions of output.
            ParcelUtils.decipher(pair, keyCharA, keyCharD, keyCharB, keyCharC);
            output[i] = pair[0];
            output[i + 1] = pair[1];
        }
        // The first decoded character is the result's length: if output[0] is 3, the string is
        // output[1] through output[3]. A value above input.length - 1 makes the String constructor
        // throw.
        return new String(output, 1, output[0]);
    }
}
