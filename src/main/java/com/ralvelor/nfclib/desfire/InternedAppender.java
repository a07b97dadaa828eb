/*
 * Appends an interned string to a builder, then returns the BlockHelper from
 * ServiceLocator.getSource rather than the text.
 */
package com.ralvelor.nfclib.desfire;

import crypto.BlockHelper;
import nfc.card.ServiceLocator;

public final class InternedAppender {

	public static BlockHelper appendInterned(String str, StringBuilder builder) {
		builder.append(str.intern());
		return ServiceLocator.getSource();
	}
}
