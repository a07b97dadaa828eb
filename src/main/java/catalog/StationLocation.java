/*
 * Maps a two-byte station code to a named station. fromValue joins the bytes big-endian and scans
 * the constants, falling back to DESCONOCIDO, whose -1 no two-byte code can produce.
 */
package catalog;

/**
 * Station where a movement took place (record bytes 32-33, big-endian). Any other code maps to
 * DESCONOCIDO.
 */
public enum StationLocation {
    CENTRO(1, "Centro"),
    NORTE(2, "Norte"),
    SUR(3, "Sur"),
    PUNTO_DE_RECARGA(4, "Top-up point"),
    DESCONOCIDO(-1, "Unknown station");

    public static final Companion Companion = new Companion();
    private final int valor;
    private final String label;

    StationLocation(int valor, String label) {
        this.valor = valor;
        this.label = label;
    }

    @Override
    public String toString() {
        // Gives the display label, not the constant name.
        return label;
    }

    public static final class Companion {
        private Companion() {
        }

        public final StationLocation fromValue(byte[] value) {
            // Masking keeps the bytes unsigned: {0x00,0x04} gives 4, which is PUNTO_DE_RECARGA,
            // and {0xFF,0xFF} gives 65535, not -1. An array shorter than two bytes throws.
            int code = ((value[0] & 0xFF) << 8) | (value[1] & 0xFF);
            for (StationLocation location : values()) {
                if (location.valor == code) {
                    return location;
                }
            }
            return DESCONOCIDO;
        }
    }
}
