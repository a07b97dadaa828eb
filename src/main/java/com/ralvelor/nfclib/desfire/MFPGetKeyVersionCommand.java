/*
 * Builds a Get Key Version command for one key number and keeps the single version byte the card
 * answers with. The constructor validates the key number before storing it, generateAPDU sends it
 * as the one-byte command header, and handleResponse fills the field that returnResponse boxes, so
 * returnResponse reports the card's value only after handleResponse has run and yields 0 before
 * that.
 */
package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CLA_90;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.GET_KEY_VERSION;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P1_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P2_DEFAULT;

class MFPGetKeyVersionCommand extends AbstractMIFAREPrimeCommand {
    private byte getKeyVersionResponseData;
    private final byte keyNumber;

    public MFPGetKeyVersionCommand(byte keyNumber) {
        ParameterValidator.validateGetKeyVersionKeyNumber(keyNumber);
        this.keyNumber = keyNumber;
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
        MIFAREPrimeAPDU apdu = new MIFAREPrimeAPDU(CLA_90, GET_KEY_VERSION, P1_DEFAULT, P2_DEFAULT);
        apdu.setCommandHeader(new byte[]{this.keyNumber});
        return apdu;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean authenticated) {
        if (authenticated) {
            return MFPCard.CommunicationMode.MAC;
        }
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean authenticated) {
        if (authenticated) {
            return MFPCard.CommunicationMode.MAC;
        }
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public void handleResponse(ResponseAPDU apdu) {
        // The status check runs first, so an error status throws before any data is read or the
        // command is marked finished.
        Error.checkForISO7816Error(apdu.getResponseCode());
        this.getKeyVersionResponseData = apdu.getResponseData()[0];
        setExecutionOver(true);
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    public Object returnResponse() {
        return Byte.valueOf(this.getKeyVersionResponseData);
    }
}
