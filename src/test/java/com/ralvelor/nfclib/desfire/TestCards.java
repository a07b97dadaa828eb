package com.ralvelor.nfclib.desfire;

import android.nfc.tech.IsoDep;

import app.update.PlayCoreDelegate;

import java.io.File;

import nfc.card.IsoDepReader;
import nfc.card.ServiceLocator;

import simcard.SimulatedCard;

/** Test support: byte arrays written as ints, and the modules NfcLib builds for a presented card. */
final class TestCards {

    private TestCards() {
    }

    /**
     * Only the low 8 bits of each int are kept, so values such as 0xBD need no casts.
     */
    static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    /** The modules for the card file stubs/cards/NAME, presented as a tag. */
    static ServiceLocator present(String cardFile) throws Exception {
        // The path is relative to the working directory, and each call loads a fresh card.
        SimulatedCard card = SimulatedCard.load(new File("stubs/cards/" + cardFile));
        return new ServiceLocator(new PlayCoreDelegate(new IsoDepReader(IsoDep.get(card.toTag()))));
    }
}
