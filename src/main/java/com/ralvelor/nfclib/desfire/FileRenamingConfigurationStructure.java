/*
 * Holds the old number, new number and new ID for up to two files in one rename request. Each
 * setter writes a single field and returns the same instance, so calls can be chained in any
 * order, and each getter reads its field back unchanged.
 */
package com.ralvelor.nfclib.desfire;

public final class FileRenamingConfigurationStructure {

    /**
     * Number fields start at 0xFF until a setter replaces them; as a Java byte this reads as -1,
     * so compare against (byte) 0xFF rather than 255.
     */
    private byte           firstFileOldNumber = (byte) 0xFF;

    private byte           firstFileNewNumber = (byte) 0xFF;

    /**
     * ID fields start null, so a getter returns null until its setter is called.
     */
    private byte[]         firstFileNewID = null;

    /**
     * The second file's fields use the same defaults as the first, so a request that renames only
     * one file leaves them at 0xFF and null.
     */
    private byte           secondFileOldNumber = (byte) 0xFF;

    private byte           secondFileNewNumber = (byte) 0xFF;

    private byte[]         secondFileNewID = null;

    public final byte[] getFirstFileNewID() {
        return this.firstFileNewID;
    }

    public final byte getFirstFileNewNumber() {
        return this.firstFileNewNumber;
    }

    public final byte getFirstFileOldNumber() {
        return this.firstFileOldNumber;
    }

    public final byte[] getSecondFileNewID() {
        return this.secondFileNewID;
    }

    public final byte getSecondFileNewNumber() {
        return this.secondFileNewNumber;
    }

    public final byte getSecondFileOldNumber() {
        return this.secondFileOldNumber;
    }

    /**
     * The array reference is stored without copying, so later changes the caller makes to it show
     * through getFirstFileNewID; setSecondFileNewID behaves the same way.
     */
    public final FileRenamingConfigurationStructure setFirstFileNewID(
            final byte[] firstFileNewID) {
        final FileRenamingConfigurationStructure retStructure = this;
        retStructure.firstFileNewID = firstFileNewID;
        return retStructure;
    }

    public final FileRenamingConfigurationStructure setFirstFileNewNumber(final byte firstFileNewNumber) {
        final FileRenamingConfigurationStructure retStructure = this;
        retStructure.firstFileNewNumber = firstFileNewNumber;
        return retStructure;
    }

    public final FileRenamingConfigurationStructure setFirstFileOldNumber(final byte firstFileOldNumber) {
        final FileRenamingConfigurationStructure retStructure = this;
        retStructure.firstFileOldNumber = firstFileOldNumber;
        return retStructure;
    }

    public final FileRenamingConfigurationStructure setSecondFileNewID(
            final byte[] secondFileNewID) {
        final FileRenamingConfigurationStructure retStructure = this;
        retStructure.secondFileNewID = secondFileNewID;
        return retStructure;
    }

    public final FileRenamingConfigurationStructure setSecondFileNewNumber(final byte secondFileNewNumber) {
        final FileRenamingConfigurationStructure retStructure = this;
        retStructure.secondFileNewNumber = secondFileNewNumber;
        return retStructure;
    }

    public final FileRenamingConfigurationStructure setSecondFileOldNumber(final byte secondFileOldNumber) {
        final FileRenamingConfigurationStructure retStructure = this;
        retStructure.secondFileOldNumber = secondFileOldNumber;
        return retStructure;
    }

    public final byte[] generateByteArrayRepresentation() {
        return null;
    }
}
