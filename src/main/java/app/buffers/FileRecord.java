package app.buffers;

public final class FileRecord {
    public byte[] amount;
    public byte[] location;
    public byte[] event;
    public byte[] type;
    public byte[] dateTime;

    /**
     * Fixed sizes: type and event 1 byte, dateTime 4 bytes, amount and location 2 bytes; getters
     * return these arrays themselves.
     */
    public FileRecord() {
        this.type = new byte[1];
        this.dateTime = new byte[4];
        this.event = new byte[1];
        this.amount = new byte[2];
        this.location = new byte[2];
    }

    public final byte[] getAmount() {
        return this.amount;
    }

    public final byte[] getLocation() {
        return this.location;
    }

    public final byte[] getType() {
        return this.type;
    }

    public final byte[] getDateTime() {
        return this.dateTime;
    }

    public final byte[] getEvent() {
        return this.event;
    }
}
