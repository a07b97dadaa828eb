/*
 * Builds the set-configuration command that assigns a DF name and an optional ISO file ID, packed
 * into 19 bytes at build time. The first byte carries the name length, and its top bit is set when
 * an ISO file ID is given. The command must be authenticated: it is sent encrypted, and the
 * response is plain.
 */
package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CLA_90;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P1_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P2_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.SET_DFNAME_COMMAND;

import java.util.Arrays;

/**
 *
 * This class defines the set DF Configuration command.
 *
 */
class DESFireLightSetDFNameConfigurationCommand extends AbstractMIFAREPrimeCommand
{
    private final byte[] mData;
    private final byte[] isoFileID;
    private final byte[] dfName;

    public DESFireLightSetDFNameConfigurationCommand(byte[] dfName, byte[] isoFileID)
    {
        this.dfName = dfName;
        this.isoFileID = isoFileID;
        mData = constructData();
    }

    private byte[] constructData()
    {
        byte[] data = new byte[19];

        Arrays.fill(data, (byte) 0x00);

        // The top bit signals that an ISO file ID follows at offset 17.
        if (isoFileID != null)
            data[0] = (byte) 0x80;

        // The length is ORed into the low bits: a 7-byte name with a file ID gives 0x87, and
        // without one gives 0x07.
        data[0] |= (byte) dfName.length;

        // The name fills bytes 1 upward; a name longer than 16 bytes runs into the file ID slot,
        // and one longer than 18 bytes makes arraycopy throw.
        System.arraycopy(dfName, 0, data, 1, dfName.length);

        if (isoFileID != null)
            System.arraycopy(isoFileID, 0, data, 17, isoFileID.length);

        return data;
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format)
    {
        MIFAREPrimeAPDU apdu = new MIFAREPrimeAPDU(CLA_90, SET_DFNAME_COMMAND, P1_DEFAULT, P2_DEFAULT);
        // The header byte 06 comes before the encrypted 19-byte block.
        apdu.setCommandHeader(new byte[]{06});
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
