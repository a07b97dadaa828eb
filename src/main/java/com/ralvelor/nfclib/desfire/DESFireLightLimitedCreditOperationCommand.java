/*
 * Builds the limited credit command for a value file. The file number goes in the header and the
 * amount in 4 little-endian bytes. It takes the value file settings instead of the generic file
 * settings, and uses them for both the mode choice and the access test.
 */
package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CLA_90;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.LIMITED_CREDIT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P1_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P2_DEFAULT;

import nfc.card.ServiceLocator;

/**
 *
 * This class defines the limited credit operation command.
 *
 */
class DESFireLightLimitedCreditOperationCommand extends AbstractMIFAREPrimeCommand
{

    private final byte fileNumber;
    private final int value;
    private final MFPDESFireFile.ValueFileSettings valueFileSettings;

    public DESFireLightLimitedCreditOperationCommand(byte fileNumber, int value, MFPDESFireFile.ValueFileSettings valueFileSettings){
        this.fileNumber=fileNumber;
        this.value=value;
        this.valueFileSettings=valueFileSettings;

    }


    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format)
    {


        MIFAREPrimeAPDU apdu = new MIFAREPrimeAPDU(CLA_90, LIMITED_CREDIT, P1_DEFAULT, P2_DEFAULT);
        apdu.setCommandHeader(new byte[]{fileNumber});
        // Amount in little-endian order: 5 becomes 05 00 00 00.
        apdu.setCommandData(ServiceLocator.getProvider().intToLeBytes(value, 4));
        return apdu;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean authenticated)
    {
        // The value file's mode applies only when authentication is needed; otherwise the command
        // is plain.
        if (isAuthenticationRequired())
            return valueFileSettings.getCommunicationMode();
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean authenticated)
    {

        if (isAuthenticationRequired())
            return valueFileSettings.getCommunicationMode();
        return MFPCard.CommunicationMode.Plain;

    }

    @Override
    public void handleResponse(ResponseAPDU apdu)
    {
        // The execution flag is set only after the status check returns.
        Error.checkForISO7816Error(apdu.getResponseCode());
        setExecutionOver(true);
    }

    @Override
    public boolean isAuthenticationRequired()
    {
        // Authentication is skipped when either the write or the read-write access equals 14.
        return (valueFileSettings.getWriteAccess() != 14) && (valueFileSettings.getReadWriteAccess() != 14);
    }

    @Override
    public Object returnResponse()
    {
        return null;
    }



}
