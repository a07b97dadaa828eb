package app.buffers;

public final class FileRecord {
    public byte[] date;
    public byte[] dateTime;
    public byte[] flag;
    public byte[] tag;
    public byte[] time;

    /**
     * Fixed sizes: tag and flag 1 byte, time 4 bytes, date and dateTime 2 bytes each; getters
     * return these arrays themselves.
     */
    public FileRecord() {
        this.tag     = new byte[1];
        this.time    = new byte[4];
        this.flag    = new byte[1];
        this.date    = new byte[2];
        this.dateTime = new byte[2];
    }

    public final byte[] getDate() {
        return this.date;
    }

    public final byte[] getDateTime() {
        return this.dateTime;
    }

    public final byte[] getTag() {
        return this.tag;
    }

    public final byte[] getTime() {
        return this.time;
    }

    public final byte[] getFlag() {
        return this.flag;
    }
}
