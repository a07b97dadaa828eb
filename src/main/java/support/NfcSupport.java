/*
 * Holds one static flag that NfcLib.init sets to true. Every query method returns that same flag,
 * so all the feature gates open and close together. Only setInitialized changes the flag; tests
 * call it directly to skip NfcLib.init.
 */
package support;

/** The library's initialisation gates, opened by nfc.card.NfcLib.init. */
public final class NfcSupport {

    private static boolean initialized;

    private NfcSupport() {
    }

    public static void setInitialized(boolean value) {
        initialized = value;
    }

    public static boolean isLibraryInitialized() {
        return initialized;
    }

    public static boolean isAvailable() {
        return initialized;
    }

    public static boolean isDESFireEV1Enabled() {
        return initialized;
    }

    public static boolean isDESFireEV2Enabled() {
        return initialized;
    }

    public static boolean isNTAGDNAEnabled() {
        return initialized;
    }

    public static boolean isUltralightEnabled() {
        return initialized;
    }

    public static boolean isNtag5Enabled() {
        return initialized;
    }
}
