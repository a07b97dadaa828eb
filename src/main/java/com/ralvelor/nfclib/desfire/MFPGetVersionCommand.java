/*
 * Builds a parameterless Get Version command and keeps the card's whole response data array. Both
 * communication modes follow the authenticated flag, MAC when the session is authenticated and
 * Plain otherwise, and the command never requires authentication itself. returnResponse hands back
 * the stored array as is, and it stays null until handleResponse has accepted a response without
 * an error status.
 */
package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CLA_90;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.GET_VERSION_COMMAND;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P1_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P2_DEFAULT;

class MFPGetVersionCommand extends AbstractMIFAREPrimeCommand {
    private byte[] mGetVersionData;

    public MFPGetVersionCommand() {
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
        return new MIFAREPrimeAPDU(CLA_90, GET_VERSION_COMMAND, P1_DEFAULT, P2_DEFAULT);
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
        Error.checkForISO7816Error(apdu.getResponseCode());
        // A failing status throws here, leaving the command unfinished and the stored data
        // untouched.
        setExecutionOver(true);
        this.mGetVersionData = apdu.getResponseData();
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    public Object returnResponse() {
        return this.mGetVersionData;
    }
}
