/*
 * Sends a caller-built byte array as the user ATS through the SetConfiguration command, with a
 * fixed header byte of 2, the same value as MFPSetConfigDataHelper.OPTION_2. Authentication is
 * required and the data goes encrypted, but the reply is read as plain, unlike the MAC reply of
 * the general configuration command.
 */
package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CLA_90;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P1_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.P2_DEFAULT;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.SET_CONFIGURATION_COMMAND;

class MFPSetUserATSCommand extends AbstractMIFAREPrimeCommand {
   /**
    * Kept as the given reference with no copy or length check, so the array's contents when
    * generateAPDU runs are what gets sent.
    */
   private final byte[] mData;

   public MFPSetUserATSCommand(byte[] data) {
      this.mData = data;
   }

   @Override
   public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
      MIFAREPrimeAPDU apdu = new MIFAREPrimeAPDU(CLA_90, SET_CONFIGURATION_COMMAND, P1_DEFAULT, P2_DEFAULT);
      apdu.setCommandHeader(new byte[]{(byte)2});
      apdu.setCommandData(this.mData);
      return apdu;
   }

   @Override
   public MFPCard.CommunicationMode getCommandCommunicationMode(boolean isAuthenticated) {
      return MFPCard.CommunicationMode.Encrypted;
   }

   @Override
   public MFPCard.CommunicationMode getResponseCommunicationMode(boolean isAuthenticated) {
      return MFPCard.CommunicationMode.Plain;
   }

   @Override
   public void handleResponse(ResponseAPDU apdu) {
      Error.checkForISO7816Error(apdu.getResponseCode());
      this.setExecutionOver(true);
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
