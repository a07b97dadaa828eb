/*
 * Builds a set-configuration command that carries a 10-byte block, computed once in the
 * constructor. The block holds an option flag and two capability bytes. The command must be
 * authenticated: it is sent encrypted, and the response is plain.
 */
package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CLA_90;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P1_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P2_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.SET_CONFIGURATION_COMMAND;

import nfc.card.ServiceLocator;

/**
 *
 * This class defines the command to set the capability data in the file
 *
 */
class DESFireLightSetCapabilityDataCommand extends AbstractMIFAREPrimeCommand
{
    private final byte[] mData;

    public DESFireLightSetCapabilityDataCommand(boolean optionEnabled, byte[] capabilityBytes){
        // The block is built once, so later changes to capabilityBytes do not reach the command.
        mData = constructData(optionEnabled, capabilityBytes);

    }

    /**
     * Builds the 10 byte configuration data from the option flag and the
     * first two capability bytes.
     * @return byte[]
     */
    private byte[] constructData(boolean optionEnabled, byte[] capabilityBytes)
    {

        // Bytes that are not set stay zero.
        byte[] data = new byte[10];

        if (optionEnabled)
            data[4] = 0x02;

        // capabilityBytes needs at least two entries, or this throws; for option true and
        // {0x11,0x22} the block is 00 00 00 00 02 00 00 00 11 22.
        data[8] = capabilityBytes[0];
        data[9] = capabilityBytes[1];
        // Prints the block as hex to standard output each time a command is built.
        System.out.println(ServiceLocator.getProvider().toHexString(data));
        return data;

    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format)
    {
        MIFAREPrimeAPDU apdu = new MIFAREPrimeAPDU(CLA_90, SET_CONFIGURATION_COMMAND, P1_DEFAULT, P2_DEFAULT);
        // The single header byte 05 is sent ahead of the encrypted block.
        apdu.setCommandHeader(new byte[]{05});
        apdu.setCommandData(mData);
        return apdu;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean authenticated)
    {
        return MFPCard.CommunicationMode.Encrypted;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean authenticated)
    {
        return MFPCard.CommunicationMode.Plain;
    }

    @Override
    public void handleResponse(ResponseAPDU apdu)
    {
        Error.checkForISO7816Error(apdu.getResponseCode());
        setExecutionOver(true);
    }

    @Override
    public boolean isAuthenticationRequired()
    {
        return true;
    }

    @Override
    public Object returnResponse()
    {
        return null;
    }

}
