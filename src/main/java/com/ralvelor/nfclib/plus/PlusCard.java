/*
 * Reads a MIFARE Plus GetVersion answer by sending 0x60 and then 0xAF while the reply's first byte
 * is 0xAF. It strips the leading status byte from each frame and joins the rest.
 */
package com.ralvelor.nfclib.plus;

import app.update.PlayCoreDelegate;

import exceptions.CryptoException;

import java.io.ByteArrayOutputStream;

import nfc.card.ServiceLocator;

/** MIFARE Plus GetVersion (0x60, then 0xAF while the card has more frames) over the modules' reader. */
public class PlusCard implements IPlusCard {

    /**
     * Its connection is used as the reader for every exchange.
     */
    public final ServiceLocator modules;

    public PlusCard(ServiceLocator modules) {
        this.modules = modules;
    }

    @Override
    public byte[] getVersion() {
        ByteArrayOutputStream version = new ByteArrayOutputStream();
        // Each reply carries its status in byte 0, ahead of the data.
        byte[] response = ((PlayCoreDelegate) modules.connection).transformBytes(new byte[]{(byte) 0x60});
        // Three frames of AF plus 7 bytes, AF plus 7 bytes, then 00 plus 14 bytes give 28 data
        // bytes.
        while (response != null && response.length > 0 && response[0] == (byte) 0xAF) {
            version.write(response, 1, response.length - 1);
            response = ((PlayCoreDelegate) modules.connection).transformBytes(new byte[]{(byte) 0xAF});
        }
        // A null or empty reply, or a final status other than 0x00 or 0x90, throws
        // CryptoException, and the frames gathered so far are dropped.
        if (response == null || response.length == 0 || (response[0] != 0x00 && response[0] != (byte) 0x90)) {
            throw new CryptoException("GetVersion rejected");
        }
        // The final frame's data after its status byte is appended too.
        version.write(response, 1, response.length - 1);
        return version.toByteArray();
    }
}
