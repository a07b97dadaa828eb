/*
 * Holds the settings of an NTAG 413 DNA file. The SDM flag, the four access-right bytes and the
 * communication mode are fixed at creation through getInstance. File type, size, SDM offsets,
 * mirroring flags and key numbers are set afterwards through setters and can be changed at any
 * time. Unset bytes stay 0 and unset flags stay false.
 */
package com.ralvelor.nfclib.desfire;

/** File settings of an NTAG 413 DNA file, with its secure dynamic messaging (SDM) options. */
public class NTag413DNAFileSettings {
    /**
     * The six final fields come only from getInstance and cannot change afterwards.
     */
    private final boolean sdmEnabled;
    /**
     * The four access-right bytes are stored as given; no range is checked here.
     */
    private final byte readAccess;
    private final byte writeAccess;
    private final byte readWriteAccess;
    private final byte changeAccess;
    private final INTag413DNA.CommunicationMode communicationMode;
    private INTag413DNA.FileType fileType;
    /**
     * Size and offsets are single Java bytes, so each holds -128..127.
     */
    private byte fileSize;
    private byte uidOffset;
    private byte nfcCtrOffset;
    private byte macInputOffset;
    private byte macOffset;
    private boolean piccDataMirroring;
    /**
     * Key numbers stored by the enable... methods; 0 until a key is given.
     */
    private byte sdmCounterReadKey;
    private byte sdmFileReadKey;
    private boolean vcUIDMirroring;
    private boolean readNfcCounter;

    /**
     * Private, so instances come only from getInstance.
     */
    private NTag413DNAFileSettings(boolean sdmEnabled, byte read, byte write, byte readWrite, byte change,
                                   INTag413DNA.CommunicationMode communicationMode) {
        this.sdmEnabled = sdmEnabled;
        this.readAccess = read;
        this.writeAccess = write;
        this.readWriteAccess = readWrite;
        this.changeAccess = change;
        this.communicationMode = communicationMode;
    }

    /**
     * Every argument is stored unchanged, including a null communication mode.
     */
    public static NTag413DNAFileSettings getInstance(boolean sdmEnabled, byte read, byte write, byte readWrite,
                                                     byte change, INTag413DNA.CommunicationMode communicationMode) {
        return new NTag413DNAFileSettings(sdmEnabled, read, write, readWrite, change, communicationMode);
    }

    public void setFileType(INTag413DNA.FileType fileType) {
        this.fileType = fileType;
    }

    public void setFileSize(byte fileSize) {
        this.fileSize = fileSize;
    }

    public void setUIDOffset(byte uidOffset) {
        this.uidOffset = uidOffset;
    }

    public void setNfcCtrOffset(byte nfcCtrOffset) {
        this.nfcCtrOffset = nfcCtrOffset;
    }

    public void setMacInputOffset(byte macInputOffset) {
        this.macInputOffset = macInputOffset;
    }

    public void setMacOffset(byte macOffset) {
        this.macOffset = macOffset;
    }

    public void enablePICCDataMirroring(boolean enable) {
        this.piccDataMirroring = enable;
    }

    /**
     * Despite its name, this stores a key number; there is no separate on/off flag.
     */
    public void enableSDMCounterReadWithKey(byte key) {
        this.sdmCounterReadKey = key;
    }

    public void enableSDMFileReadWithKey(byte key) {
        this.sdmFileReadKey = key;
    }

    public void enableVCUIDMirroring(boolean enable) {
        this.vcUIDMirroring = enable;
    }

    public void enableReadNfcCounter(boolean enable) {
        this.readNfcCounter = enable;
    }

    public boolean isEnableVCUIDMirroring() {
        return vcUIDMirroring;
    }

    public boolean isPICCDataMirroringEnable() {
        return piccDataMirroring;
    }

    public boolean isEnableReadNfcCounter() {
        return readNfcCounter;
    }

    /**
     * Returns the key number given to enableSDMFileReadWithKey, or 0 if none was set.
     */
    public byte getEnableSDMFileReadWithKey() {
        return sdmFileReadKey;
    }
}
