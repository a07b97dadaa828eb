package state;

/** Shared state of the Ultralight resolver: the key of its hidden messages. */
public final class UltralightState {
    /**
     * Static and mutable: shared by every instance, and 0 until assigned.
     */
    public static int key;
    public static UltralightState instance;

    public UltralightState() {
    }
}
