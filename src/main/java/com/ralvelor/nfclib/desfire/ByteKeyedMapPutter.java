/*
 * Stores an interned string under a byte key in a raw map, then returns the unrelated value boxed.
 */
package com.ralvelor.nfclib.desfire;

import java.util.HashMap;

public final class ByteKeyedMapPutter {
	
	public static Byte putInterned(String str, HashMap map, Byte key, byte value) {
		map.put(key, str.intern());
		return value;
	}
}
