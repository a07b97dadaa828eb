package crypto;

/** A key handed to a BlockMode (implemented by crypto.cmac.KeyHandle). */
public interface AuthKey {
}
