package app.buffers;

public final class ExtendedInfo {
    public byte[] profileType;
    public byte[] profileValidity;

    public ExtendedInfo() {

        // One-byte profile type and two-byte profile validity date, returned by reference from the
        // getters.
        this.profileType = new byte[1];
        this.profileValidity = new byte[2];
    }

    public final byte[] getProfileType() {
        return this.profileType;
    }

    public final byte[] getProfileValidity() {
        return this.profileValidity;
    }
}
