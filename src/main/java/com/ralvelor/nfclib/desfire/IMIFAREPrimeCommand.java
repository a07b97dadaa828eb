package com.ralvelor.nfclib.desfire;

/**
 * A command is built with generateAPDU, and each answer goes to handleResponse until
 * isExecutionOver is true; returnResponse then gives the result.
 */
interface IMIFAREPrimeCommand {
	/**
	 * This API handles the communication primitive during the respective mifare prime command is executed.
	 * @param response
	 */
	public void handleResponse(ResponseAPDU response);
	/**
	 * Used to get the result of the executed mifare prime command
	 * @return generic object which according to the command executed get converted into respective type at caller code level.
	 */
	public Object returnResponse();

	/**
	 * used to generate the APDU as per the Mifare prime command so that it can be executed on the card.
	 * @param apduFormat represents APDU used of MFP command
	 * @return generated APDU
	 */
	public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat apduFormat);
	/**
	 * Authentication required is true if Mifare Prime command has authentication in the flow otherwise false
	 * @return boolean value according to whether command have authentication in it or not
	 */
	public boolean isAuthenticationRequired();


	/**
	 * used to indicate whether the command execution completed or not. this can be used in case when command needs to be executed in a loop.
	 * @return true if command execution completed else false.
	 */
	public boolean isExecutionOver();

	/**
	 *
	 * @param authenticated : boolean value to indicate whether Plain or Secure command
	 * @return CommunicationMode of the command
	 */
	public MFPCard.CommunicationMode getCommandCommunicationMode(
			boolean authenticated);

	/**
	 * @param authenticated : boolean value to to indicate whether Plain or Secure response
	 * @return communicationMode of the response
	 */
	public MFPCard.CommunicationMode getResponseCommunicationMode(boolean authenticated);

}
