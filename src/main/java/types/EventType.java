package types;

/**
 * Event of a card movement (record byte 9). The two BPD events carry a trip count, every other
 * event an amount of money in cents. Any other code maps to DESCONOCIDO.
 */
public enum EventType {
    VENTA(1),
    PAGO(2),
    BPD_EVENTO(3),
    CONTRATO_BPD(4),
    DESCONOCIDO(-1);

    public static final Companion Companion = new Companion();
    private final int valor;

    EventType(int valor) {
        this.valor = valor;
    }

    public static final class Companion {
        private Companion() {
        }

        public final EventType fromValue(byte value) {
            for (EventType type : values()) {
                // Compares the signed byte, so a code of 0x80 or above is negative. For example
                // 0xFF reads as -1 and returns DESCONOCIDO.
                if (type.valor == value) {
                    return type;
                }
            }
            return DESCONOCIDO;
        }
    }
}
