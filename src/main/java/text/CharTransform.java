package text;

/**
 * Stand-in for the character transform of the library's hidden-string decoder. Its inputs are
 * emptied in this tree, and no decoder is written here.
 */
public final class CharTransform {

    private CharTransform() {
    }

    public static char[] transform(long key, char[] chars) {
        // Always throws. apply calls this method, so both fail on every input.
        throw new UnsupportedOperationException("hidden-string decoder");
    }

    public static char[] apply(long key, char[] chars) {
        return transform(key, chars);
    }
}
