/*
 * Holds twelve byte-array values behind plain accessors and renders them as one string through
 * toString. The rendering hex-encodes each non-empty field through the ServiceLocator provider. It
 * joins each field with text fragments that decodeString builds from the shared keyChars table at
 * fixed offsets. The setters store, and the getters return, the caller's own arrays, so later
 * changes to a passed-in array show up in the next rendering.
 */
package com.ralvelor.nfclib.desfire;

import crypto.cmac.ByteUtils;
import nfc.card.ServiceLocator;
import crypto.BlockHelper;

public class MIFAREIdentityValidationAttributes {
	private byte[] mTmri;
	private byte[] mPtmri;
	private byte[] mUid;
	private byte[] mMst;
	private byte[] mFci;
	private byte[] mTmc;
	private byte[] mCmd;
	private byte[] mData;
	private byte[] mFileNo;
	private byte[] mOffset;
	private byte[] mLength;
	private byte[] mTmv;

	public byte[] getTmri() {
		return mTmri;
	}

	public byte[] getPtmri() {
		return mPtmri;
	}

	public byte[] getUid() {
		return mUid;
	}

	public byte[] getMst() {
		return mMst;
	}

	public byte[] getFci() {
		return mFci;
	}

	public byte[] getTmc() {
		return mTmc;
	}

	public byte[] getCommand() {
		return mCmd;
	}

	public byte[] getData() {
		return mData;
	}

	public byte[] getFileNo() {
		return mFileNo;
	}

	public byte[] getOffset() {
		return mOffset;
	}

	public byte[] getLength() {
		return mLength;
	}

	public byte[] getTmv() {
		return mTmv;
	}

	public void setTmri(byte[] mTmri) {
		this.mTmri = mTmri;
	}

	public void setPtmri(byte[] mPtmri) {
		this.mPtmri = mPtmri;
	}

	public void setUid(byte[] mUid) {
		this.mUid = mUid;
	}

	public void setMst(byte[] mMst) {
		this.mMst = mMst;
	}

	public void setFci(byte[] mFci) {
		this.mFci = mFci;
	}

	public void setTmc(byte[] mTmc) {
		this.mTmc = mTmc;
	}

	public void setCommand(byte[] cmd) {
		this.mCmd = cmd;
	}

	public void setData(byte[] mData) {
		this.mData = mData;
	}

	public void setFileNo(byte[] mFileNo) {
		this.mFileNo = mFileNo;
	}

	public void setOffset(byte[] mOffset) {
		this.mOffset = mOffset;
	}

	public void setLength(byte[] mLength) {
		this.mLength = mLength;
	}

	public void setTmv(byte[] mTmv) {
		this.mTmv = mTmv;
	}

	@Override
	public String toString() {
		return toJsonArray();
	}

	/**
	 * Fields are appended in a fixed order: tmri, ptmri, fci, uid, mst, tmc and tmv, then one
	 * unconditional fragment, then cmd, file number, offset, length and data, then two closing
	 * fragments. A null or zero-length field adds neither its label fragment nor its value.
	 */
	private String toJsonArray() {
		String removedPattern = decodeString(2, '\u9af7', 10).
				intern();
		String valueSuffix = decodeString(2, '\0', 12).
				intern();
		// The provider is cast to ByteUtils for every field, so it must implement both BlockHelper
		// and ByteUtils, or the first non-empty field throws ClassCastException.
		BlockHelper blockHelper = ServiceLocator.getProvider();
		String result = decodeString(1, '\u9b29', 0).
				intern();

		//tmri
		if (mTmri != null && mTmri.length > 0) {
			result += decodeString(9, '\u72ce', 1).
					intern();
			String temp = ((ByteUtils) blockHelper).toHexString(mTmri);
			// replaceFirst treats removedPattern as a regular expression and strips only its first
			// match from the hex text.
			temp = temp.replaceFirst(removedPattern, "");
			result += temp + valueSuffix;
		}

		//ptmri
		if ((mPtmri != null) && (mPtmri.length > 0)) {
			result += decodeString(10, '\0', 14).
					intern();
			String temp = ((ByteUtils) blockHelper).toHexString(mPtmri);
			temp = temp.replaceFirst(removedPattern, "");
			result += temp + valueSuffix;
		}

		//fci
		if (mFci != null && mFci.length > 0) {
			result += decodeString(8, '\0', 24).
					intern();
			String temp = ((ByteUtils) blockHelper).toHexString(mFci);
			temp = temp.replaceFirst(removedPattern, "");
			result += temp + valueSuffix;
		}

		//uid
		if ((mUid != null) && (mUid.length > 0)) {
			result += decodeString(8, '\u5977', 32).
					intern();
			String temp = ((ByteUtils) blockHelper).toHexString(mUid);
			temp = temp.replaceFirst(removedPattern, "");
			result += temp + valueSuffix;
		}

		//mst
		if ((mMst != null) && (mMst.length > 0)) {
			result += decodeString(8, '\ucf8e', 40).
					intern();
			String temp = ((ByteUtils) blockHelper).toHexString(mMst);
			temp = temp.replaceFirst(removedPattern, "");
			result += temp + valueSuffix;
		}
		//Tmc
		if ((mTmc != null) && (mTmc.length > 0)) {
			result += decodeString(8, '\0', 48).
					intern();
			String temp = ((ByteUtils) blockHelper).toHexString(mTmc);
			temp = temp.replaceFirst(removedPattern, "");
			result += temp + valueSuffix;
		}

		//tmv
		if (mTmv != null && mTmv.length > 0) {
			result += decodeString(8, '\u0584', 56).
					intern();
			String temp = ((ByteUtils) blockHelper).toHexString(mTmv);
			temp = temp.replaceFirst(removedPattern, "");
			result += temp + valueSuffix;
		}


		// This fragment is added even when every field is empty, so it always separates the two
		// groups.
		result += decodeString(18, '\0', 64);
		//cmd
		if ((mCmd != null) && (mCmd.length > 0)) {
			result += decodeString(8, '\u629a', 82).
					intern();
			String temp = ((ByteUtils) blockHelper).toHexString(mCmd);
			temp = temp.replaceFirst(removedPattern, "");
			result += temp + valueSuffix;
		}
		//file no
		if ((mFileNo != null) && (mFileNo.length > 0)) {
			result += decodeString(11, '\uffb3', 90).
					intern();
			String temp = ((ByteUtils) blockHelper).toHexString(mFileNo);
			temp = temp.replaceFirst(removedPattern, "");
			result += temp + valueSuffix;
		}
		//offset
		if ((mOffset != null) && (mOffset.length > 0)) {
			result += decodeString(11, '\0', 101).
					intern();
			String temp = ((ByteUtils) blockHelper).toHexString(mOffset);
			temp = temp.replaceFirst(removedPattern, "");
			result += temp + valueSuffix;
		}
		//length
		if ((mLength != null) && (mLength.length > 0)) {
			result += decodeString(11, '\0', 112).
					intern();
			String temp = ((ByteUtils) blockHelper).toHexString(mLength);
			temp = temp.replaceFirst(removedPattern, "");
			result += temp + valueSuffix;
		}
		//data
		if ((mData != null) && (mData.length > 0)) {
			result += decodeString(9, '\0', 123).
					intern();
			String temp = ((ByteUtils) blockHelper).toHexString(mData);
			temp = temp.replaceFirst(removedPattern, "");
			// Data, the last conditional entry, ends with the one-character fragment at offset 132
			// instead of valueSuffix.
			result += temp + decodeString(1, '\u9b20', 132);
		}

		// Each fragment reads keyChars from offset to offset plus length, and each call starts
		// where the previous one ends: 0+1=1, 1+9=10, 10+2=12, and so on up to 135+1=136. The
		// table therefore needs at least 136 entries.
		result += decodeString(2, '\0', 133) +
				decodeString(1, '\0', 135);
		return result;
	}
	private static int handlerIndex;
	private static int exchangeIndex = 1;
	private static char[] keyChars = {};
	/**
	 * Only the low 16 bits of this value times the position survive the char cast.
	 */
	private static long keyMultiplier = 912153599952849807L;

	// Decodes an obfuscated string from keyChars, starting at keyOffset.
	private static String decodeString(int length, char key, int keyOffset) {
		int counter = handlerIndex;
		int next = counter + 85;
		exchangeIndex = next % 128;
		if (next % 2 == 0) {
		}
		// A keyOffset plus length past the end of keyChars throws ArrayIndexOutOfBoundsException.
		char[] unicodeChars = new char[length];
		counter += 25;
		exchangeIndex = counter % 128;
		for (int i = 0; i < length; i++) {
			handlerIndex = (exchangeIndex + 89) % 128;
			// For i=0 the product term is 0, so the first char is just keyChars[keyOffset] XOR
			// key.
			unicodeChars[i] = (char) (keyChars[keyOffset + i] ^ ((keyMultiplier * i)) ^ key);
		}
		return new String(unicodeChars);
	}
}
