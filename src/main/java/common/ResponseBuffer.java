package common;

import app.update.PlayCoreDelegate;

import nfc.card.ServiceLocator;

/** Reads an NTAG 5 configuration block (READ_CONFIG, 0xC0) through the modules' reader. */
public final class ResponseBuffer {

    private final ServiceLocator ctx;

    public ResponseBuffer(ServiceLocator ctx) {
        this.ctx = ctx;
    }

    public byte[] read(byte address) {
        // A five-byte frame with the block address fourth; the reader's answer is returned as it
        // comes.
        return ((PlayCoreDelegate) ctx.fallback).transformBytes(new byte[]{0x02, (byte) 0xC0, 0x04, address, 0x00});
    }
}
