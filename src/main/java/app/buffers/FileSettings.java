package app.buffers;

public final class FileSettings {
    public final int type;
    public byte[] status;
    public byte[] date;

    public FileSettings(int type) {
        this.type = type;
        // Both branches allocate a 1-byte status and a 2-byte date buffer, so type is only
        // stored.
        if (type != 1) {
            this.status = new byte[1];
            this.date = new byte[2];
        } else {
            this.status = new byte[1];
            this.date = new byte[2];
        }

    }

    public final byte[] getStatus() {
        return this.status;
    }

    public final byte[] getDate() {
        return this.date;
    }
}
