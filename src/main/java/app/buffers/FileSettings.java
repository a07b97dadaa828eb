package app.buffers;

public final class FileSettings {
    public final int type;
    public byte[] first;
    public byte[] second;

    public FileSettings(int type) {
        this.type = type;
        // Both branches allocate a 1-byte first and a 2-byte second buffer, so type is only
        // stored.
        if (type != 1) {
            this.first = new byte[1];
            this.second = new byte[2];
        } else {
            this.first = new byte[1];
            this.second = new byte[2];
        }

    }

    public final byte[] getFirst() {
        return this.first;
    }

    public final byte[] getSecond() {
        return this.second;
    }
}
