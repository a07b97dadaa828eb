/*
 * Appends ByteUtils delimited text of a byte array to a builder, returning the builder's full
 * content.
 */
package com.ralvelor.nfclib.desfire;

import crypto.cmac.ByteUtils;

public final class BytesOutputAppender {

	public static String appendBytesOutput(ByteUtils bytes, byte[] arr, StringBuilder builder) {
		builder.append(bytes.toDelimitedString(arr));
		return builder.toString();
	}
}
