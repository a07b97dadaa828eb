package cipher;

/**
 * Stand-in for the table-index step of the library's hidden-string decoder. Its tables are
 * emptied in this tree, so no caller reaches it with data, and no decoder is written here.
 */
public final class AlphabetIndex {

    private AlphabetIndex() {
    }

    /**
     * Always throws UnsupportedOperationException, whatever the index and width.
     */
    public static int advance(int index, int width) {
        throw new UnsupportedOperationException("hidden-string decoder");
    }
}
