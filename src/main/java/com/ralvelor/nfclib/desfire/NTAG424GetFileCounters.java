/*
 * Builds the GET_FILE_COUNTERS command for one file described by NTAG424DNAFileSettings and keeps
 * the first five response bytes. The SDM read and counter access nibbles taken in the constructor
 * decide the communication mode and whether authentication is needed. returnResponse gives null
 * until handleResponse has seen at least five data bytes.
 */
package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CLA_90;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.GET_FILE_COUNTERS;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P1_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P2_DEFAULT;

import java.util.Arrays;

class NTAG424GetFileCounters extends AbstractMIFAREPrimeCommand {
    private final byte sdmCtrAccess;
    private final byte sdmReadAccess;
    private final int fileNumber;
    private byte[] getFileCounterResponse;
    private final MFPCard.CommunicationMode mCommunicationMode;

    public NTAG424GetFileCounters(int fileNo, NTAG424DNAFileSettings fileSettings) {
        this.fileNumber = fileNo;
        this.mCommunicationMode = fileSettings.getCommunicationMode();
        byte[] sdmAccessRights = fileSettings.getSdmAccessRights();
        // Read access is the high nibble of byte 1 and counter access is the low nibble of byte 0.
        // For example, bytes {0x1E, 0x2F} give counter 14 and read 2, and the mask keeps negative
        // bytes within 0 to 15.
        this.sdmReadAccess = (byte) ((sdmAccessRights[1] >> 4) & 15);
        this.sdmCtrAccess = (byte) (sdmAccessRights[0] & 15);
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
        MIFAREPrimeAPDU getFileCounterAPDU = new MIFAREPrimeAPDU(CLA_90, GET_FILE_COUNTERS, P1_DEFAULT, P2_DEFAULT);
        // The file number is the sole command data byte.
        getFileCounterAPDU.setCommandHeader(new byte[]{(byte) this.fileNumber});
        return getFileCounterAPDU;
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean iso) {
        // A value of 14 in either nibble forces Plain for command and response alike, which
        // matches isAuthenticationRequired.
        if (this.sdmReadAccess == 14 || this.sdmCtrAccess == 14) {
            return MFPCard.CommunicationMode.Plain;
        }
        return this.mCommunicationMode;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean iso) {
        if (this.sdmReadAccess == 14 || this.sdmCtrAccess == 14) {
            return MFPCard.CommunicationMode.Plain;
        }
        return this.mCommunicationMode;
    }

    @Override
    public void handleResponse(ResponseAPDU mfpResponse) {
        Error.checkForISO7816Error(mfpResponse.getResponseCode());
        byte[] responsData = mfpResponse.getResponseData();
        // A shorter response leaves the stored array unchanged, yet the command is still marked
        // over.
        if (responsData != null && responsData.length >= 5) {
            this.getFileCounterResponse = Arrays.copyOfRange(responsData, 0, 5);
        }
        setExecutionOver(true);
    }

    /**
     * Determines whether authentication is necessary based on the SDM read and counter access rights.
     *
     * @return true if authentication is required, false otherwise.
     */
    @Override
    public boolean isAuthenticationRequired() {
        // Authentication is required unless SDM read or counter access is set to 0x0E, which means no authentication is required.
        return (this.sdmReadAccess != 14) && (this.sdmCtrAccess != 14);
    }

    @Override
    public Object returnResponse() {
        return this.getFileCounterResponse;
    }
}
