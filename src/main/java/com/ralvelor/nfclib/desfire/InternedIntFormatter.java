/*
 * Appends an interned string and an int's decimal digits, then returns the builder's full content.
 */
package com.ralvelor.nfclib.desfire;

public final class InternedIntFormatter {

	public static String appendInternedInt(String str, StringBuilder builder, int x) {
		builder.append(str.intern());
		builder.append(x);
		return builder.toString();
	}
}
