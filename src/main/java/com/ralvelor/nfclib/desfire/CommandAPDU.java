package com.ralvelor.nfclib.desfire;

import nfc.card.ServiceLocator;
import crypto.cmac.ByteUtils;

import java.util.Arrays;

/**
 * This class represent MIFARE command APDU and provides functionality to build
 * command APDUs. Applications shall not use this class directly.
 * 
 */
class CommandAPDU {
	private final byte cla;
	private final byte ins;
	private final byte p1;
	private final byte p2;
	private byte le = 0;
	private byte[] commandData = null;
	private byte[] commandHeader = null;
	private MFPCard.APDUFormat apduFormat;

	/**
	 * @param apduFormat
	 *            format in which the APDU command will be given
	 * 
	 */
	public void setApduFormat(MFPCard.APDUFormat apduFormat) {
		this.apduFormat = apduFormat;
	}

	/**
	 * Constructs the APDU with the minimum header bytes.
	 * 
	 * @param cla
	 * @param ins
	 * @param p1
	 * @param p2
	 */
	public CommandAPDU(final byte cla, final byte ins, final byte p1,
			final byte p2) {
		this.cla = cla;
		this.ins = ins;
		this.p1 = p1;
		this.p2 = p2;
	}

	private void setAPDUHeader(final byte[] apdu) {
		apdu[0] = this.cla;
		apdu[1] = this.ins;
		apdu[2] = this.p1;
		apdu[3] = this.p2;
	}

	/**
	 * @return format in which the APDU command will be given.
	 */
	public MFPCard.APDUFormat getApduFormat() {
		return this.apduFormat;
	}

	/**
	 * @return APDU command bytes.
	 */
	public byte[] getBytes() {
		// Any of commandHeader and commandData may be null; they are concatenated with the header
		// first.
		int dataLen = 0;
		byte[] apdu = null;

		byte[] commandData = ((ByteUtils) ServiceLocator.getProvider())
				.concatAll(new byte[][] { this.commandHeader,
						this.commandData });
		// No data gives a five-byte APDU: CLA INS P1 P2 Le.
		if ((commandData == null) || (commandData.length == 0)) {
			apdu = new byte[1 + 4];
			setAPDUHeader(apdu);
			apdu[4] = this.le;
		} else {
			dataLen = commandData.length;
			// Short form: for 3 data bytes the array is 9 bytes: header, Lc, data and Le last.
			if (dataLen <= 0xff) {
				// header, Lc, data and a trailing Le byte
				apdu = new byte[1 + 5 + dataLen];
				setAPDUHeader(apdu);
				apdu[4] = (byte) dataLen;
				apdu[apdu.length - 1] = le;
				System.arraycopy(commandData, 0, apdu, 5, commandData.length);
			} else {
				// extended length: header, a zero byte, two length bytes, data and two
				// trailing Le bytes
				apdu = new byte[2 + 7 + commandData.length];
				setAPDUHeader(apdu);
				apdu[apdu.length - 1] = this.le;
				apdu[5] = (byte) (commandData.length >> 8);
				apdu[6] = (byte) (commandData.length);
				System.arraycopy(commandData, 0, apdu, 7, commandData.length);
			}

		}
		// ISO UpdateBinary is sent without the last byte
		if (apdu[1] == DESFireCommandSet.CMD_ISO_UPDATE_BINARY)
			apdu = Arrays.copyOfRange(apdu, 0, apdu.length - 1);
		return apdu;
	}

	/**
	 * @return CLA of the APDU
	 */
	public byte getCla() {
		return cla;
	}

	/**
	 * @return command data of the APDU
	 */
	public byte[] getCommandData() {
		return this.commandData;
	}

	/**
	 * @return MFP specific command header. Only CMD bytes and any additional
	 *         bytes if present.
	 */
	public byte[] getCommandHeader() {
		return this.commandHeader;
	}

	/**
	 * @return INS of the APDU
	 */
	public byte getIns() {
		return ins;
	}

	/**
	 * @return LE of the APDU
	 */
	public byte getLe() {
		return le;
	}

	/**
	 * @return P1 of the APDU
	 */
	public byte getP1() {
		return p1;
	}

	/**
	 * @return P2 of the APDU
	 */
	public byte getP2() {
		return p2;
	}

	/**
	 * Sets command data. This can include only command data or can also include
	 * replicated command or any header data if it applies in the MIFARE PLUS.
	 * 
	 * @param commandData
	 * @return this APDU
	 */
	public CommandAPDU setCommandData(byte[] commandData) {
		// The array is copied, so later changes by the caller do not alter the APDU; a null
		// argument throws.
		this.commandData = commandData.clone();
		return this;
	}

	/**
	 * Sets command header. Only MFP specific command bytes. You can also pass
	 * the command data and any additional headers to this method to append to
	 * the APDU header later when {@link #getBytes()} is invoked.
	 * 
	 * @param commandHeader
	 * @return this APDU
	 */
	public CommandAPDU setCommandHeader(byte[] commandHeader) {
		// Unlike setCommandData this keeps the caller's array, so changing it afterwards changes
		// what getBytes sends.
		this.commandHeader = commandHeader;
		return this;
	}

	/**
	 * Same as the four-argument constructor, additionally sets LE.
	 * 
	 * @param cla
	 * @param ins
	 * @param p1
	 * @param p2
	 * @param le
	 */
	public CommandAPDU(final byte cla, final byte ins, final byte p1,
			final byte p2, byte le) {
		this(cla, ins, p1, p2);
		this.le = le;
	}
}
