/*
 * Appends an interned string, then an int's decimal digits, to a builder and returns nothing.
 */
package com.ralvelor.nfclib.desfire;

public final class InternedIntAppender {

	public static void appendInterned(String str, StringBuilder builder, int x) {
		builder.append(str.intern());
		builder.append(x);
	}
}
