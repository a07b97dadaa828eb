/*
 * Appends ByteUtils hex text of a byte array to a builder, returning its full content.
 */
package com.ralvelor.nfclib.desfire;

import crypto.cmac.ByteUtils;

public final class ByteArrayAppender {

	public static String appendBytes(ByteUtils bytes, byte[] arr, StringBuilder builder) {
		builder.append(bytes.toHexString(arr));
		return builder.toString();
	}
}
