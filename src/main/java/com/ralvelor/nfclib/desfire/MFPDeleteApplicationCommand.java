/*
 * Builds the DeleteApplication APDU with the AID as the command header and no command data. Unlike
 * the create commands here, it requires an authenticated session. Its traffic is MACed when
 * authenticated and plain otherwise. The answer is only checked for an error status, and nothing
 * is returned.
 */
package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CLA_90;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P1_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P2_DEFAULT;

/** DeleteApplication (DA): the AID of the application to delete. */
class MFPDeleteApplicationCommand extends AbstractMIFAREPrimeCommand {
    private final byte[] applicationId;

    /**
     * The array is kept rather than copied, so changing it before generateAPDU changes the AID
     * sent.
     */
    public MFPDeleteApplicationCommand(byte[] applicationId) {
        this.applicationId = applicationId;
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat apduFormat) {
        MIFAREPrimeAPDU apdu = new MIFAREPrimeAPDU(CLA_90, (byte) 0xDA, P1_DEFAULT, P2_DEFAULT);
        apdu.setCommandHeader(applicationId);
        return apdu;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean authenticated) {
        return authenticated ? MFPCard.CommunicationMode.MAC : MFPCard.CommunicationMode.Plain;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean authenticated) {
        return authenticated ? MFPCard.CommunicationMode.MAC : MFPCard.CommunicationMode.Plain;
    }

    @Override
    public void handleResponse(ResponseAPDU responseAPDU) {
        Error.checkForISO7816Error(responseAPDU.getResponseCode());
        setExecutionOver(true);
    }

    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }

    @Override
    public Object returnResponse() {
        return null;
    }
}
