/*
 * Static byte helpers: hex text for one byte through the provider's ByteUtils, and removal of
 * padding that is 0x80 followed by zero bytes.
 */
package com.ralvelor.nfclib.desfire;

import nfc.card.ServiceLocator;
import crypto.cmac.ByteUtils;

class CryptoUtil {
	public CryptoUtil() {
	}

	public static String byteToHexString(byte b) {
		return ((ByteUtils) ServiceLocator.getProvider())
				.toHexString(new byte[] { b });
	}

	/**
	 * Walks back over trailing zeros; if the first non-zero byte is 0x80, it returns the bytes
	 * before it, so {01,80,00} gives {01}. Otherwise the input array itself is returned. Empty or
	 * all-zero input runs the index below 0 and throws ArrayIndexOutOfBoundsException.
	 */
	public static byte[] removeMethod2Padding(byte[] data) {
		int i = data.length - 1;
		while (data[i] == 0) {
			i--;
		}

		if (data[i] == (byte) 0x80) {
			byte[] temp = new byte[i];
			System.arraycopy(data, 0, temp, 0, i);
			return temp;
		} else
			return data;
	}
}
