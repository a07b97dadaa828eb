package types;

/**
 * Kind of a card movement (record byte 2). The card's codes are not documented; these are the
 * values this app uses, and any other code maps to DESCONOCIDO.
 */
public enum MovementType {
    RECARGA(1, "Top-up"),
    COBRO(2, "Fare payment"),
    DESCONOCIDO(-1, "Unknown");

    public static final Companion Companion = new Companion();
    private final int valor;
    private final String label;

    MovementType(int valor, String label) {
        this.valor = valor;
        this.label = label;
    }

    @Override
    public String toString() {
        // Returns the label, not the constant name, so valueOf(toString()) fails. For example
        // "Top-up" is not "RECARGA".
        return label;
    }

    public static final class Companion {
        private Companion() {
        }

        public final MovementType fromValue(byte value) {
            for (MovementType type : values()) {
                // Signed byte compare: 0xFF reads as -1 and matches DESCONOCIDO, just like any
                // other unknown code.
                if (type.valor == value) {
                    return type;
                }
            }
            return DESCONOCIDO;
        }
    }
}
