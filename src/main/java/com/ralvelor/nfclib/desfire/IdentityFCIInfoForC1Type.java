package com.ralvelor.nfclib.desfire;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The FCI a MIFARE Identity application returns on select: template tag AA, its length, then the identity
 * object (tag C1 or C2, its length, its value). The value is the identity type as text.
 */
public class IdentityFCIInfoForC1Type {
    private final String identityType;

    public IdentityFCIInfoForC1Type(byte[] fci) {
        String type = "";
        // An FCI that is null, shorter than four bytes or not starting with tag AA leaves the type
        // empty.
        if (fci != null && fci.length >= 4 && (fci[0] & 0xFF) == 0xAA) {
            // Byte 3 is the identity object's length. The end is capped at the array length, so a
            // 9-byte FCI that declares length 10 gives 5 characters.
            int end = Math.min(fci.length, 4 + (fci[3] & 0xFF));
            type = new String(Arrays.copyOfRange(fci, 4, end), StandardCharsets.US_ASCII);
        }
        this.identityType = type;
    }

    /** @return the identity type text, or an empty text when the FCI holds none. */
    public String getIdentityType() {
        return identityType;
    }
}
