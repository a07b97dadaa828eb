package cipher;

/**
 * Stand-in for the block transform of the library's hidden-string decoder. Its key tables are
 * emptied in this tree, so no caller reaches it with data, and no decoder is written here.
 */
public final class XorBlockCipher {

    private XorBlockCipher() {
    }

    /**
     * Always throws UnsupportedOperationException before touching the block, so the array is left
     * as passed.
     */
    public static void transform(char[] block, int[] keySchedule, boolean decrypt) {
        throw new UnsupportedOperationException("hidden-string decoder");
    }

    /**
     * decryptBlock, decipher and processBlock only forward to transform, so each throws the same
     * way.
     */
    public static void decryptBlock(char[] block, int[] keySchedule, boolean decrypt) {
        transform(block, keySchedule, decrypt);
    }

    public static void decipher(char[] block, int[] keySchedule, boolean decrypt) {
        transform(block, keySchedule, decrypt);
    }

    public static void processBlock(char[] block, int[] keySchedule, boolean decrypt) {
        transform(block, keySchedule, decrypt);
    }
}
