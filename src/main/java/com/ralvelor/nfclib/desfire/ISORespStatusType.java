/*
 * Holds an ISO 7816 status word as its two bytes, SW1 and SW2, fixed at construction. Two
 * instances are equal when both bytes match, and hashCode agrees with equals, so instances work as
 * hash keys.
 */
package com.ralvelor.nfclib.desfire;

public class ISORespStatusType {
	private final byte bSW1;
	private final byte bSW2;

	public ISORespStatusType(byte bSW1,byte bSW2) {
		this.bSW1 = bSW1 ;
		this.bSW2 = bSW2 ;
	}
	
	@Override
	public boolean equals(Object other) {
		// The instanceof test also returns false for null.
		if(!(other instanceof ISORespStatusType))
			return false;
		
		ISORespStatusType status = (ISORespStatusType) other;
		
		if(this.bSW1==status.bSW1 && this.bSW2==status.bSW2) 
			return true;
		
		return false;
	}
	
	public byte getSW1() {
		return bSW1;
	}
	
	public byte getSW2() {
		return bSW2;
	}

	@Override
	public int hashCode() {
		// SW1 is sign-extended before the shift, and SW2 is masked so its sign bits cannot
		// overwrite SW1. For example, SW1 0x91 and SW2 0xAF give 0xFFFF91AF; without the mask, SW2
		// alone would yield 0xFFFFFFAF.
		return (bSW1 << 8) | (bSW2 & 0xff);
	}
}
