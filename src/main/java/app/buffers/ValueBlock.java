/*
 * Holds a fixed four-byte buffer that getData returns by reference.
 */
package app.buffers;

public final class ValueBlock {
    public byte[] data;

    public ValueBlock() {
        this.data = new byte[4];
    }

    public final byte[] getData() {
        return this.data;
    }
}
