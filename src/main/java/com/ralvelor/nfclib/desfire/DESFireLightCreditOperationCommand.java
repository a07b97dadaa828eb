/*
 * Builds the card command that credits a value file. The amount is sent as 4 little-endian bytes,
 * with the file number as the header. The command and response modes follow the file's settings,
 * unless an access right of 14 makes the command plain.
 */
package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CLA_90;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CREDIT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P1_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P2_DEFAULT;

import nfc.card.ServiceLocator;

/**
 *
 * This class defines the credit operation command.
 *
 */
class DESFireLightCreditOperationCommand extends AbstractMIFAREPrimeCommand
{
    private final byte fileNumber;
    private final int value;
    private final MFPDESFireFile.FileSettings fileSettings;

    public DESFireLightCreditOperationCommand(byte fileNumber, int value, MFPDESFireFile.FileSettings fileSettings){
        this.fileNumber=fileNumber;
        this.value=value;
        this.fileSettings=fileSettings;

    }


    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format)
    {
        MIFAREPrimeAPDU apdu = new MIFAREPrimeAPDU(CLA_90, CREDIT, P1_DEFAULT, P2_DEFAULT);
        apdu.setCommandHeader(new byte[]{fileNumber});
        // Little-endian amount: 100 is sent as 64 00 00 00.
        apdu.setCommandData(ServiceLocator.getProvider().intToLeBytes(value, 4));
        return apdu;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean authenticated)
    {
        // When no authentication is required, the command goes in plain mode whatever the file's
        // configured mode.
        if (isAuthenticationRequired())
            return fileSettings.getCommunicationMode();
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean authenticated)
    {
        if (isAuthenticationRequired())
            return fileSettings.getCommunicationMode();
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public void handleResponse(ResponseAPDU apdu)
    {
        // The status is checked first, so execution is marked over only once that check returns.
        Error.checkForISO7816Error(apdu.getResponseCode());
        setExecutionOver(true);
    }

    @Override
    public boolean isAuthenticationRequired()
    {
        // Authentication is needed only when neither the write access nor the read-write access
        // equals 14.
        return (fileSettings.getWriteAccess() != 14) && (fileSettings.getReadWriteAccess() != 14);
    }

    @Override
    public Object returnResponse()
    {
        return null;
    }

}
