package catalog;

/**
 * Fare profile of a card (byte 4 of file 0x03). 0 is the general fare, which has no BPD trips.
 * Any other unknown code maps to DESCONOCIDO.
 */
public enum ProfileType {
    TARIFA_GENERAL(0, "General fare"),
    ESTUDIANTE(1, "Student"),
    TERCERA_EDAD(2, "Senior citizen"),
    DISCAPACIDAD(3, "Disability"),
    DESCONOCIDO(-1, "Unknown");

    public static final Companion Companion = new Companion();
    private final int valor;
    private final String label;

    ProfileType(int valor, String label) {
        this.valor = valor;
        this.label = label;
    }

    public final int getValor() {
        return valor;
    }

    @Override
    public String toString() {
        return label;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The signed byte is widened before the comparison. For example, 0x02 gives TERCERA_EDAD,
         * and bytes from 0x80 up are negative and never match a known profile.
         */
        public final ProfileType fromValue(byte value) {
            for (ProfileType type : values()) {
                if (type.valor == value) {
                    return type;
                }
            }
            // A code of -1 (byte 0xFF) and every other unmatched code both end as DESCONOCIDO.
            return DESCONOCIDO;
        }
    }
}
