/*
 * Appends an interned string to a builder and returns the builder's full content.
 */
package com.ralvelor.nfclib.desfire;

public final class InternedStringAppender {

	public static String appendInterned(String str, StringBuilder builder) {
		builder.append(str.intern());
		return builder.toString();
	}
}
