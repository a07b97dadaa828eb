/*
 * Holds a fixed two-byte buffer that getData returns by reference.
 */
package app.buffers;

public final class CardAttributes {
    public byte[] data;

    public CardAttributes() {
        this.data = new byte[2];
    }

    public final byte[] getData() {
        return this.data;
    }
}
