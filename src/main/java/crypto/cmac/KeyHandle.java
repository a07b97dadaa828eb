/*
 * Carries a JCA Key behind AuthKey; CmacCipher casts back to read it.
 */
package crypto.cmac;

import crypto.AuthKey;

import java.security.Key;

public class KeyHandle implements AuthKey {

    public Key key;

    public KeyHandle() {

    }
}
