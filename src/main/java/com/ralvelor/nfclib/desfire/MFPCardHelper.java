/*
 * Converts between communication modes and their code bytes, and derives a file's mode from the
 * low two bits of a settings byte.
 */
package com.ralvelor.nfclib.desfire;

final class MFPCardHelper {

    public MFPCardHelper() {}

    /**
     * @return code value for the given communication mode
     */
    public static byte getCommunicationCodeValue(MFPCard.CommunicationMode mode) {
        byte result;
        switch (mode) {
            case MAC:
                result = 0x01;
                break;

            case Encrypted:
                result = 0x03;
                break;

            case Plain:
            default:
                // Plain and any mode not listed both map to 0.
                result = 0;
                break;
        }
        return result;
    }

    public static MFPCard.CommunicationMode getCommunicationModeForFile(byte keySettingsByte) {
        // Only bits 0 and 1 count; for example, 0x31 & 0x03 = 1, which gives MAC.
        byte commModeBits = (byte) (keySettingsByte & 0x03);

        switch (commModeBits) {
            case 0:
                return MFPCard.CommunicationMode.Plain;

            case 1:
                return MFPCard.CommunicationMode.MAC;

            case 3:
                return MFPCard.CommunicationMode.Encrypted;

            // The bit value 2 has no mode and yields Unknown.
            default:
                return MFPCard.CommunicationMode.Unknown;
        }
    }
}
