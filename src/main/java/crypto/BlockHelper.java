package crypto;

/** Marker of the shared byte helper (implemented by crypto.cmac.ByteUtils). */
public interface BlockHelper {
}
