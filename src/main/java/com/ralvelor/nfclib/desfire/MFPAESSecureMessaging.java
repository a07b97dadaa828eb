/*
 * AES secure messaging for MIFARE Plus commands and responses, built around one shared
 * MFPSecureSessionData that supplies the ENC and MAC session keys, the transaction identifier and
 * the command counter. On the way out, encipherCommunicationData may pad and CBC-encrypt the
 * command data, then appends an 8-byte MAC, then increments the counter. On the way back,
 * decipherCommunicationData checks the status word, recomputes and compares the trailing 8-byte
 * MAC, and may CBC-decrypt the rest. Because the counter is incremented at the end of enciphering,
 * a response deciphered afterwards is checked against the counter value that follows the
 * command's.
 */
package com.ralvelor.nfclib.desfire;

import crypto.BlockMode;
import api.ILogger;
import nfc.card.ServiceLocator;
import crypto.cmac.ByteUtils;

import java.util.Arrays;
import java.util.Objects;

/*
 * AES secure messaging for MIFARE Plus:
 * commands are padded, encrypted and MACed, responses are MAC-verified and decrypted.
 */
class MFPAESSecureMessaging implements IMFPSecureMessagingType {
	
	private static final String TAG = "MFPAESSecureMessaging";
	private static final boolean enableAuthLogs = false;

	private final ILogger mLogger;
	/**
	 * Shared session state; the counter inside it is read by both directions and changed only by
	 * encipherCommunicationData.
	 */
	private final MFPSecureSessionData mSecureSessionData;
	/**
	 * Cipher used for the data itself: encryption of padded command data and decryption of
	 * response data, always with an IV from calculateIV.
	 */
	private final BlockMode aesCBCModeCryptoGram;
	private final BlockMode aesECBModeCryptoGram; // Used for MAC and IV calculation and padding
	private static int buildState, readState = 1; private static char[] encodedChars = {}; private static long decodeKey = 1178562902129139843L;

	private static String decodeString(int length, char key, int shift) {
		int state = readState + 81;
		buildState = state % 128;
		char[] chars = new char[length];
		int i = 0;
		while (i < length) {
			int loopState = buildState + 11;
			readState = loopState % 128;
			if (loopState % 2 != 0) {
				chars[i] = (char) (int) (encodedChars[shift + i] ^ i * decodeKey ^ key);
				i++;
				continue;
			}
			chars[i] = (char) (int) ((encodedChars[shift >>> i] ^ i & decodeKey) & key);
			i += 105;
		}
		return new String(chars);
	}

	/**
	 * The ciphers and session data are kept as given, not copied, so the caller's session object
	 * sees every counter increment.
	 */
	public MFPAESSecureMessaging(MFPSecureSessionData secSessionData, BlockMode cryptogramCipher, BlockMode encryptECBCipher)
	{
		this.mSecureSessionData = secSessionData;
		this.aesCBCModeCryptoGram = cryptogramCipher;
		this.aesECBModeCryptoGram = encryptECBCipher;
		mLogger = DESFireLightContext.getInstance().getLogger();
	}
	
	private byte[] calculateCommandIV()
	{
		buildState = readState + 41; buildState=buildState % 128; if(buildState % 2!=0){}
		return 	calculateIV(true);
	}
	
	/**
	 * Builds the IV by ECB-encrypting one input under the session ENC key. The input is a 2-byte
	 * direction constant, the transaction identifier, the 2-byte little-endian counter and 8 zero
	 * bytes. With a 4-byte transaction identifier that is 2+4+2+8 = 16 bytes, one AES block. Only
	 * the constant differs between directions, so command and response IVs differ even for the
	 * same counter.
	 */
	private byte[] calculateIV(boolean isCommandIV)
	{
		byte[] IV_Const = null;
		// Response IVs start 5A A5 and command IVs start A5 5A.
		if(!isCommandIV) IV_Const = new byte[] {(byte)0x5A, (byte)0xA5};
		else {int state = buildState + 123; readState = state % 128; IV_Const = new byte[] {(byte)0xA5, (byte)0x5A};}
		
		//LittleEndianArray (Reverse Order)
		byte[] pcdCommandCtrByteArray = ((ByteUtils) ServiceLocator.getProvider()).intToLeBytes(mSecureSessionData.getCommandCounter(), 2);
		// The counter bytes are little-endian. For example, counter 0x0102 contributes 02 01.
		byte[] rawData = ((ByteUtils) ServiceLocator.getProvider()).concatAll(new byte[][] {IV_Const,
				this.mSecureSessionData.getTransactionIdentifier(), pcdCommandCtrByteArray, new byte [] {0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00}});
		
		byte[] iv = new byte[aesECBModeCryptoGram.getBlockSize()];
		Arrays.fill(iv, (byte)0x00); //Initial Vector if to be sent with ECB should be null bytes
		
		//Use ECB MODE
		byte[] encryptedIVBytes = aesECBModeCryptoGram.encrypt(this.mSecureSessionData.getSessionENCKeyData(), iv, rawData);
		// Only the label of the debug output depends on the direction; the returned IV does not.
		if(isCommandIV) {
			StringBuilder message = new StringBuilder(); logDebug(ByteArrayAppender.appendBytes((ByteUtils) InternedAppender.appendInterned(decodeString(16, '\0', 474), message), encryptedIVBytes, message));} else { StringBuilder message = new StringBuilder(); logDebug(ByteArrayAppender.appendBytes((ByteUtils) InternedAppender.appendInterned(decodeString(17, '\u672e', 490), message), encryptedIVBytes, message)); }
		
		buildState = readState + 91; buildState=buildState % 128; if(buildState % 2!=0) { int i=41/0; }
		
		return encryptedIVBytes;
	}
	
	/**
	 * Same derivation as the command IV, but with the response constant.
	 */
	private byte[] calculateResponseIV()
	{
		buildState = readState + 41;
		buildState=buildState % 128;
		byte[] IV = calculateIV(false);
		readState = buildState + 53;
		readState=readState % 128;
		return IV;
	}
	
	/**
	 * Reduces one encryptBlock result under the session MAC key to 8 bytes. The bytes at odd
	 * indices 1, 3, ..., 15 are moved to indices 0 to 7, so a block b0..b15 becomes b1 b3 b5 b7 b9
	 * b11 b13 b15. The result must be at least 16 bytes long.
	 */
	private byte[] calculateTruncatedMAC(byte[] dataToMACOver)
	{
		buildState = readState + 71;
		buildState=buildState % 128;
		
		byte[] aesCMAC = this.aesECBModeCryptoGram.encryptBlock(this.mSecureSessionData.getSessionMACKeyData(), dataToMACOver);  
		readState = buildState + 39;
		readState=readState % 128;
		int nZeroBytes = 0;
	  
		// Keep the odd-indexed bytes of the CMAC
		for(int i=1; i < 16;i=i+2)
		{
			// Writing forward is possible because the target index is always lower than the source
			// index, so no odd byte is overwritten before it is read.
			aesCMAC[nZeroBytes] = aesCMAC[i];
			nZeroBytes++;
		}

		byte[] truncatedMAC = Arrays.copyOfRange(aesCMAC, 0, 8);
		readState = buildState + 19; readState=readState % 128; if(readState % 2==0) { throw null; }
		
		return truncatedMAC;	
	}

	/**
	 * Returns null when either argument is null. Status errors are raised before any MAC work.
	 * Plain responses pass through unchanged. For MAC and Encrypted modes, a missing or short
	 * trailer or a MAC mismatch throws SecurityException.
	 */
	@Override
	public ResponseAPDU decipherCommunicationData(MIFAREPrimeAPDU mfpCommand, ResponseAPDU mfpResponse)
	{
		logDebug(decodeString(32, '\0', 269).intern());
		logDebug(new StringBuilder().append(decodeString(13, '\0', 32).intern()).append(this.mSecureSessionData).toString());
		
		if(mfpCommand != null)
		{
			buildState = readState + 121; buildState=buildState % 128; if(buildState % 2!=0) { Objects.requireNonNull(null); throw null; }
		}
		if(mfpCommand == null || mfpResponse == null)
		{
			logDebug(decodeString(47, '\0', 301).intern());
			return null;
		}
 
		// The status word is checked first, so a card error surfaces as that error rather than as
		// a MAC failure.
		verifyResponse(mfpResponse.getResponseCode());
		
		logDebug(new StringBuilder().append(decodeString(24, '\u0350', 348).intern()).append(mfpCommand.getResponseCommunicationMode()).toString());
		
		// The response mode comes from the command, not from the response, so the caller must set
		// it to match what the card will send.
		MFPCard.CommunicationMode communicationMode = mfpCommand.getResponseCommunicationMode();
		
		switch(communicationMode)
		{
			case Encrypted:
			case MAC: {
				//Verify the MAC
				//MAC is received as last 8 bytes: Immediately after data
				if ((mfpResponse.getResponseData() ==null) || (mfpResponse.getResponseData().length < 8)) {throw new SecurityException(decodeString(46, '\0', 372).intern());}
				// The MAC is the last 8 bytes. For example, 24 data bytes split into data 0..15
				// and MAC 16..23.
				byte[] receivedMAC = Arrays.copyOfRange(mfpResponse.getResponseData(), mfpResponse.getResponseData().length-8, mfpResponse.getResponseData().length);
				{
					StringBuilder builder = new StringBuilder();logDebug(ByteArrayAppender.appendBytes((ByteUtils)InternedAppender.appendInterned(decodeString(13, '\0', 418), builder), receivedMAC, builder));	
				}
				// Stays null when the response holds only the MAC, so no data part enters the MAC
				// input.
				byte[] data = null;
				if (mfpResponse.getResponseData().length > 8) {
					buildState = readState + 107; buildState=buildState % 128;
					data = Arrays.copyOfRange(mfpResponse.getResponseData(), 0, mfpResponse.getResponseData().length-8);
				}
				byte[] SW2=new byte[] {mfpResponse.getSW2()};
				// The response MAC input order is SW2, counter, transaction identifier, then data.
				// This differs from the command MAC, which starts with the INS byte and also
				// covers the header.
				byte[] mac=this.calculateTruncatedMAC(((ByteUtils) ServiceLocator.getProvider()).concatAll(new byte[][] {SW2, 
						((ByteUtils) ServiceLocator.getProvider()).intToLeBytes(mSecureSessionData.getCommandCounter(), 2),
						this.mSecureSessionData.getTransactionIdentifier(), data}));
				{
					StringBuilder builder = new StringBuilder();logDebug(ByteArrayAppender.appendBytes((ByteUtils)InternedAppender.appendInterned(decodeString(14, '\0', 431), builder), mac, builder));
				}
				// The comparison runs on the still-encrypted data, so a tampered ciphertext is
				// rejected before decryption.
				if(!Arrays.equals(mac,receivedMAC))  {throw new SecurityException(decodeString(29, '\u46c6', 445).intern());}
				// A MAC-only response is returned with null data but the original status bytes.
				if (mfpResponse.getResponseData().length == 8) {
					ResponseAPDU macOnlyResponse = new ResponseAPDU(null, 
							mfpResponse.getSW1(), 
							mfpResponse.getSW2());
					readState = buildState + 21; readState=readState % 128;
					return macOnlyResponse;
				}
				// This is the same slice as the data used in the MAC input, now without the
				// verified MAC.
				byte[] responseData = Arrays.copyOfRange(mfpResponse.getResponseData(), 0, mfpResponse.getResponseData().length-8);
				
				// For Encrypted response, decipher data
				if(mfpCommand.getResponseCommunicationMode() == MFPCard.CommunicationMode.Encrypted )
				{
					// Decipher
					byte[] decryptedData = this.aesCBCModeCryptoGram.decrypt(this.mSecureSessionData.getSessionENCKeyData(), calculateResponseIV(), responseData);
					return new ResponseAPDU(decryptedData,
							mfpResponse.getSW1(),
							mfpResponse.getSW2());
				}
				else
				{
					return new ResponseAPDU(responseData,
							mfpResponse.getSW1(),
							mfpResponse.getSW2());
				}
			}
			// Plain response, return plain response
			case Plain: {return mfpResponse;}
			default:{buildState = readState + 83; buildState=buildState % 128; if(buildState % 2==0) {return mfpResponse;} throw null;}
		}
	}

	/**
	 * Modifies and returns the same command object. A command in Plain mode or any other unlisted
	 * mode falls to the default branch, keeps its data, and still advances the counter.
	 */
	@Override
	public MIFAREPrimeAPDU encipherCommunicationData(MIFAREPrimeAPDU mfpCommand)
	{
		logDebug(decodeString(32, '\0', 0).intern());
		logDebug(new StringBuilder().append(decodeString(13, '\0', 32).intern()).append(this.mSecureSessionData).toString());
		
		if(mfpCommand == null)
		{
			logDebug(decodeString(24, '\0', 45).intern());
			buildState = readState + 33;
			buildState=buildState % 128;
			boolean cond = buildState %2==0; if(cond) { return null; }
			Objects.requireNonNull(null);
			throw null;
		}
		
		logDebug(new StringBuilder().append(decodeString(26, '\0', 69).intern()).append(this.mSecureSessionData.getCommandCounter()).append(decodeString(31, '\0', 95).intern()).append(mfpCommand.getCommandCommunicationMode()).toString());
		{
			MFPCard.CommunicationMode communicationMode=mfpCommand.getCommandCommunicationMode();
			// The Encrypted case has no break, so it runs on into the MAC case and the ciphertext
			// stored by setCommandData is what gets MACed.
			switch(communicationMode)
			{
				case Encrypted: {
					// Pad and encrypt the command data, then MAC it below
					if(mfpCommand.getCommandData()!=null)
					{
						{
							StringBuilder builder = new StringBuilder();logDebug(ByteArrayAppender.appendBytes((ByteUtils)InternedAppender.appendInterned(decodeString(17, '\ubcd9', 126), builder), mfpCommand.getCommandData(), builder));
						}							
						byte[] paddedCommandData;
						// Block-aligned data, for example 32 bytes with 16-byte blocks, takes the
						// branch passing 1 to pad. Data such as 20 bytes passes 0.
						if (mfpCommand.getCommandData().length%this.aesECBModeCryptoGram.getBlockSize()==0) {
							readState = buildState + 125; readState=readState % 128;
							paddedCommandData = this.aesECBModeCryptoGram.pad(mfpCommand.getCommandData(),
									BlockMode.PaddingMethod.METHOD2,
									1);
							buildState = readState + 13; buildState=buildState % 128;
						} else {
							paddedCommandData = this.aesECBModeCryptoGram.pad(mfpCommand.getCommandData(),
									BlockMode.PaddingMethod.METHOD2,
									0);
						}
						{
							StringBuilder builder = new StringBuilder();logDebug(ByteArrayAppender.appendBytes((ByteUtils)InternedAppender.appendInterned(decodeString(19, '\udca9', 143), builder), paddedCommandData, builder)); 	
						}
						
						// Each command gets a fresh IV because the counter in it has not yet been
						// incremented for this command.
						byte[] encryptedData = this.aesCBCModeCryptoGram.encrypt(this.mSecureSessionData.getSessionENCKeyData(), 
								calculateCommandIV(), paddedCommandData);
						
						{
							StringBuilder builder = new StringBuilder();logDebug(ByteArrayAppender.appendBytes((ByteUtils)InternedAppender.appendInterned(decodeString(22, '\u527b', 162), builder), encryptedData, builder));
						}
						
						// The plaintext is replaced in place; later steps and the caller see only
						// ciphertext.
						mfpCommand.setCommandData(encryptedData);
					}
					else logDebug(decodeString(28, '\ua482', 184).intern());
				}
				case MAC: {
					logDebug(decodeString(17, '\0', 212).intern());
					
					// The command MAC covers the INS byte, the little-endian counter, the
					// transaction identifier, the header and the current data.
					byte[] macInput = ((ByteUtils) ServiceLocator.getProvider()).concatAll(new byte[][] {new byte[]{mfpCommand.getIns()},
							((ByteUtils) ServiceLocator.getProvider()).intToLeBytes(this.mSecureSessionData.getCommandCounter(),2),
							this.mSecureSessionData.getTransactionIdentifier(),
							mfpCommand.getCommandHeader(),
							mfpCommand.getCommandData()});
					{
						StringBuilder builder = new StringBuilder();logDebug(ByteArrayAppender.appendBytes((ByteUtils)InternedAppender.appendInterned(decodeString(13, '\0', 229), builder), macInput, builder));
					}
					byte[] mac = this.calculateTruncatedMAC(macInput);
					{
						StringBuilder builder = new StringBuilder();logDebug(ByteArrayAppender.appendBytes((ByteUtils)InternedAppender.appendInterned(decodeString(27, '\0', 242), builder), mac, builder));
					}
					
					// The 8-byte MAC always comes last, which is where the card side expects to
					// find it.
					mfpCommand.setCommandData(((ByteUtils) ServiceLocator.getProvider()).concatAll(new byte[][] {mfpCommand.getCommandData(),
							mac}));
					break;
				}
				default: break;
			}
		}

		// The increment comes after the MAC and IV are computed, so both use the pre-increment
		// value.
		mSecureSessionData.incrementCommandCounter();
		readState = buildState + 119; readState=readState % 128; if(readState % 2==0) { int i=6/0; }

		return mfpCommand;
	}

	/**
	 * Delegates the status word check to Error.checkForISO7816Error.
	 */
	private static void verifyResponse(byte[] responseCode)
	{
		readState = buildState + 31; readState=readState % 128; boolean cond =(readState % 2==0);
		Error.checkForISO7816Error(responseCode);
		if(cond) { int i=47/0; }
	}
	
	private void logDebug(String msg)
	{
		readState = buildState + 107; readState=readState % 128;
	}
}
