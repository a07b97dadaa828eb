package app.buffers;

public final class ExtendedInfo {
    public byte[] header;
    public byte[] body;

    public ExtendedInfo() {

        // One-byte header and two-byte body, returned by reference from the getters.
        this.header = new byte[1];
        this.body   = new byte[2];
    }

    public final byte[] getHeader() {
        return this.header;
    }

    public final byte[] getBody() {
        return this.body;
    }
}
