package com.ralvelor.nfclib.desfire;

import crypto.AuthKey;

import nfc.card.CardType;

import nfc.card.ServiceLocator;

/**
 * A MIFARE DESFire EV2 card. GetVersion and the reader come from DESFireEV1; the EV2 operations run as
 * MIFARE-Prime commands (ISO-wrapped, CLA 0x90) through {@link MIFAREPrimeCommandController}.
 */
public class DESFireEV2 extends DESFireEV1 implements IDESFireEV2 {

	/**
	 * Set only by authenticateEV2First. While it is false, reads assume plain free access without
	 * asking the card.
	 */
	protected boolean mIsEv2Authenticated;
	private PICCFrameSize piccFrameSize = PICCFrameSize.PICC_FRAME_SIZE_64;

	public DESFireEV2(ServiceLocator locator) {
		super(locator);
		MIFAREPrimeCommandController.register(locator);
	}

	public void setPICCFrameSize(PICCFrameSize piccFrameSize) {
		this.piccFrameSize = piccFrameSize;
	}

	public boolean isGivenKeyIsOriginalityKey(int keyNo) {
		throw new UnsupportedOperationException("isGivenKeyIsOriginalityKey");
	}

	@Override
	public CardType getType() {
		return CardType.DESFireEV2;
	}

	/** The INS sent for a native command; subclasses map it to another frame INS. */
	public byte getProperFrameCommand(byte command) {
		return command;
	}

	@Override
	public void authenticateEV2First(int keyNo, AuthKey key, byte[] pcdCap2) {
		// keyNo is cast to byte, so values above 255 wrap (256 becomes 0). The flags are set only
		// after initialize returns, so they stay unchanged if it throws.
		new AESSecureMessagingTypeInitializer(modulesObj).initialize((byte) keyNo, pcdCap2, key);
		mIsEv2Authenticated = true;
		mIsAuthenticated = true;
		mCurrentKeyNo = keyNo;
	}

	@Override
	public byte[] commitAndGetTransactionMac() {
		return (byte[]) execute(new MFPCommitTransactionIDCCommand(true));
	}

	@Override
	public byte[] commitReaderId(byte[] readerId) {
		return (byte[]) execute(new MFPCommitReaderIdCommand(readerId));
	}

	@Override
	public byte[] isoSelectFile(boolean selectByDFName, byte selectionQualifier, boolean commandChaining,
			byte[] fileBlock) {
		// P1 0x04 is ISO selection by DF name; otherwise the block is a file identifier
		if (selectByDFName || selectionQualifier == 0x04) {
			return (byte[]) execute(new MFPSelectApplicationByDFName(fileBlock));
		}
		return (byte[]) execute(new MFPSelectApplicationOrFileCommand(fileBlock));
	}

	@Override
	public byte[] selectVirtualCard(byte[] iid, AuthKey encKey, AuthKey macKey) {
		throw new UnsupportedOperationException("selectVirtualCard");
	}

	/**
	 * File settings for reading: free access in plain unless an EV2 session is open, in which case the
	 * card's own settings (GetFileSettings) give the communication mode and access rights.
	 */
	private MFPDESFireFile.FileSettings readSettings(int fileNo) {
		// This branch needs no card exchange: plain mode with all four access rights 0x0E.
		if (!mIsEv2Authenticated) {
			return new MFPDESFireFile.DataFileSettings(MFPCard.CommunicationMode.Plain, (byte) 0x0E, (byte) 0x0E,
					(byte) 0x0E, (byte) 0x0E);
		}
		// With an EV2 session open, each read costs one extra GetFileSettings exchange first.
		return MFPDESFireFile.FileSettings.parse((byte[]) execute(new MFPGetFileSettings(fileNo)));
	}

	@Override
	public byte[] readData(int fileNo, int offset, int length) {
		MFPDESFireFile.FileSettings settings = readSettings(fileNo);
		return (byte[]) execute(new MFPReadDataCommand((byte) fileNo, offset, length, settings.getCommunicationMode(),
				settings.getReadAccess(), settings.getReadWriteAccess(), 0));
	}

	@Override
	public byte[] readRecords(int fileNo, int offset, int count) {
		MFPDESFireFile.FileSettings settings = readSettings(fileNo);
		return (byte[]) execute(new MFPReadRecordCommand(fileNo, offset, count, settings.getCommunicationMode(),
				settings.getReadAccess(), settings.getReadWriteAccess()));
	}

	@Override
	public void writeRecord(int fileNo, int offset, byte[] data, IDESFireEV1.CommunicationType communicationType) {
		MFPCard.CommunicationMode mode;
		// A null communicationType throws NullPointerException from the switch. Plain falls to
		// plain mode.
		switch (communicationType) {
		case MACed:
			mode = MFPCard.CommunicationMode.MAC;
			break;
		case Enciphered:
			mode = MFPCard.CommunicationMode.Encrypted;
			break;
		default:
			mode = MFPCard.CommunicationMode.Plain;
		}
		// free access (0x0E) for a plain write, else a key is needed and the mode applies
		byte access = mode == MFPCard.CommunicationMode.Plain ? (byte) 0x0E : (byte) 0x00;
		// The same access byte fills both the write and the read-write right.
		execute(new MFPWriteRecordCommand(fileNo, offset, data, mode, access, access));
	}
}
