/*
 * Adapts the DESFire EV2 card logic for MIFARE identity cards. It fixes the PICC frame size at 128
 * and reports no key as an originality key. It also maps command bytes 0xBD to 0xAD and 0x3D to
 * 0x8D.
 */
package com.ralvelor.nfclib.desfire;

import nfc.card.ServiceLocator;

class MIFAREIdentityHelper extends DESFireEV2 {

	public MIFAREIdentityHelper(ServiceLocator provider) {
		super(provider);
		setPICCFrameSize(PICCFrameSize.PICC_FRAME_SIZE_128);
	}

	@Override
	public boolean isGivenKeyIsOriginalityKey(int keyno) {
		return false;
	}

	@Override
	public byte[] isoSelectFile(boolean selectByDFName, byte selectedQualifier, boolean commandChaining, byte[] fileBlock) {
		// The EV2 flag is cleared only while the base select runs, then restored.
		boolean wasEv2Authenticated = mIsEv2Authenticated;
		mIsEv2Authenticated = false;
		byte[] response = super.isoSelectFile(selectByDFName, selectedQualifier, commandChaining, fileBlock);
		mIsEv2Authenticated = wasEv2Authenticated;
		return response;
	}
	
	@Override
	public byte getProperFrameCommand(byte command) {
		switch (command) {
		case (byte) 0xBD:
			return (byte) 0xAD;
		case 0x3D:
			return (byte) 0x8D;
		default:
			return super.getProperFrameCommand(command);
		}
	}
}
