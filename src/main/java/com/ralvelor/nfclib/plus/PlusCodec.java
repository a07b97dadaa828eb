/*
 * Provides a lazily created shared instance and a static decode routine that splits ints into
 * chars and runs them through XorBlockCipher with a copy of a table. The public static fields seed
 * and cursor are rewritten by the static initializer, decode, getInstance and isValidResponse,
 * each time as an earlier value plus a constant modulo 128. Their parity picks branches in the
 * initializer, getInstance and isValidResponse. getInstance throws CryptoException with decoded
 * text when NfcSupport reports no support. isValidResponse accepts a response only when its first
 * bytes match fixed values.
 */
package com.ralvelor.nfclib.plus;

import cipher.XorBlockCipher;
import exceptions.CryptoException;
import support.NfcSupport;

public class PlusCodec {
	public static int[] decodeTable;
	public static int seed = 1;
	public static PlusCodec instance;
	public static int cursor;

	static {
		initDecodeTable();
		instance = null;

		// With seed 1, flow + 29 is 30, so cursor becomes 30 and willThrow flips from 0 to 1,
		// which skips the branch below.
		int flow = seed;
		cursor = (flow + 29) % 128;
		int willThrow = (flow + 29) % 2;
		willThrow = 0 != willThrow ? 0 : 1;
		if (1 != willThrow) {
			int unused = 71 / 0;
		}
	}

	// Each pair of ints yields four chars, run through the block cipher with a copy of the decode table.
	public static String decode(int[] data, int dataLength) {
		seed = (cursor + 65) % 128;

		int index;
		// Each int yields two chars, its high 16 bits and then its low 16, so out holds twice
		// data.length chars; dataLength sets how many are kept.
		int length = data.length << 1;
		char[] in = new char[4];
		char[] out = new char[length];
		// Cloned so that whatever the cipher does to k leaves the shared decodeTable as it was.
		int[] k = decodeTable.clone();

		// Each step reads data[index + 1], so data.length must be even.
		for (index = 0; index < data.length; index += 2) {
			in[0] = (char) (data[index] >> 16);
			in[1] = (char) data[index];
			in[2] = (char) (data[index + 1] >> 16);
			in[3] = (char) data[index + 1];

			XorBlockCipher.transform(in, k, false);

			out[index << 1] = in[0];
			out[(index << 1) + 1] = in[1];
			out[(index << 1) + 2] = in[2];
			out[(index << 1) + 3] = in[3];
		}
		String result = new String(out, 0, dataLength);
		cursor = (seed + 31) % 128;

		return result;
	}

	public static PlusCodec getInstance() {
		final String s = (!NfcSupport.isAvailable()) ? decode(new int[] {}, 71) : null;

		if (null != s) {
			throw new CryptoException(s.intern());
		}

		PlusCodec current = instance;
		if (null == current) {
			PlusCodec created = new PlusCodec();
			instance = created;
			int flow = seed + 3;
			cursor = flow % 128;
			if (flow % 2 != 0) {
				int unused = 84 / 0;
			}
			return created;
		}
		seed = (cursor + 95) % 128;
		return current;
	}

	public boolean isValidResponse(byte[] response) {
		if (null != response) {
			int flow = cursor;
			int step = flow + 117;
			seed = step % 128;
			// The parity of step sets the minimum length, 2 or 4, and the first byte must be 4.
			// For example, cursor 30 gives step 147, which is odd, so four bytes are needed.
			if ((step % 2 == 0 ? response.length >= 2 : response.length >= 4) && response[0] == 4) {
				flow += 105;
				int next = flow % 128;
				seed = next;
				// The parity of flow decides whether byte 1 must be 5 or 2. Byte 2 must be 1 or 2,
				// and byte 3 must be 34. For example, cursor 30 gives flow 135, which is odd, so
				// byte 1 must be 2.
				if ((flow % 2 == 0 ? response[1] == 5 : response[1] == 2)
						&& ((1 == response[2]) || (2 == response[2]))
						&& (response[3] == 34)) {
					cursor = (next + 91) % 128;
					cursor = (next + 21) % 128;
					return true;
				}
			}
		}
		return false;
	}

	public static void initDecodeTable() {
		// Leaves the table empty, and decode works on a clone of whatever this holds.
		decodeTable = new int[] {};
	}
}
