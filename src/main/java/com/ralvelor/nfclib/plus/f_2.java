package com.ralvelor.nfclib.plus;

import app.update.PlayCoreDelegate;

import exceptions.CryptoException;

import java.io.ByteArrayOutputStream;

import nfc.card.ServiceLocator;

/** MIFARE Plus GetVersion (0x60, then 0xAF while the card has more frames) over the modules' reader. */
public class f_2 implements e_2 {

    public final ServiceLocator l;

    public f_2(ServiceLocator l) {
        this.l = l;
    }

    @Override
    public byte[] e() {
        ByteArrayOutputStream version = new ByteArrayOutputStream();
        byte[] response = ((PlayCoreDelegate) l.connection).transformBytes(new byte[]{(byte) 0x60});
        while (response != null && response.length > 0 && response[0] == (byte) 0xAF) {
            version.write(response, 1, response.length - 1);
            response = ((PlayCoreDelegate) l.connection).transformBytes(new byte[]{(byte) 0xAF});
        }
        if (response == null || response.length == 0 || (response[0] != 0x00 && response[0] != (byte) 0x90)) {
            throw new CryptoException("GetVersion rejected");
        }
        version.write(response, 1, response.length - 1);
        return version.toByteArray();
    }
}
