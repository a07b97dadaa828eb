package app.buffers;

public final class ReadBuffer {
    public byte[] data;
    public int   count;
    public int   width;
    public int   height;
    public float offsetX;
    public float offsetY;
    public String label;

    public ReadBuffer() {
        // Starts as an empty array rather than null, so data.length is 0 until setData
        // replaces it.
        this.data = new byte[0];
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
    public final void setData(byte[] data) {
        this.data = data;
    }
}
