package common;

/**
 * The pool of the library's hidden strings. Its table is emptied in this tree; no decoder is
 * written here, so every lookup fails.
 */
public final class ConstantPool {

    private static final ConstantPool INSTANCE = new ConstantPool();

    private ConstantPool() {
    }

    public static Object getInstance() {
        return INSTANCE;
    }

    /**
     * Always throws UnsupportedOperationException, whatever the arguments; no string is ever
     * returned.
     */
    public static String decode(int length, char key, int offset) {
        throw new UnsupportedOperationException("hidden-string pool");
    }
}
