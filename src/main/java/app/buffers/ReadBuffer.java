package app.buffers;

public final class ReadBuffer {
    public byte[] payload;
    public int   count;
    public int   width;
    public int   height;
    public float offsetX;
    public float offsetY;
    public String label;

    public ReadBuffer() {
        // Starts as an empty array rather than null, so payload.length is 0 until setPayload
        // replaces it.
        this.payload = new byte[0];
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getWidth() {
        return this.width;
    }

    public final float getOffsetX() {
        return this.offsetX;
    }

    public final float getOffsetY() {
        return this.offsetY;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    /**
     * Keeps the given array by reference; a null argument is stored as null.
     */
    public final void setPayload(byte[] payload) {
        this.payload = payload;
    }
}
