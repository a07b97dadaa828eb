package com.ralvelor.nfclib.desfire;

import crypto.cmac.ByteUtils;
import nfc.card.ServiceLocator;

import java.util.Arrays;

/** CMAC_LRP (AN12304): CMAC with the LRP evaluation of Lrp_Eval as the block function. */
class Lrp_CMAC extends Lrp_Eval {

    public Lrp_CMAC(byte[] key, int updatedKeyIndex) {
        super(key);
        // The secret plaintexts for the given key index are generated once, here, before any doMac
        // evaluation.
        generateSecretPlaintexts(updatedKeyIndex);
    }

    /** @return the 16-byte MAC of msg. */
    public byte[] doMac(byte[] msg) {
        ByteUtils utils = (ByteUtils) ServiceLocator.getProvider();
        // K1 is the evaluation of the all-zero block, doubled once; K2 is K1 doubled again.
        byte[] k1 = subKey(utils, doEval(new byte[16], 32, true));
        byte[] k2 = subKey(utils, k1);
        // An empty message still counts as one block. It is padded to 80 00 … and masked with K2.
        int blocks = msg.length == 0 ? 1 : (msg.length + 15) / 16;
        byte[] y = new byte[16];
        for (int i = 0; i < blocks - 1; i++) {
            y = doEval(utils.xor(y, Arrays.copyOfRange(msg, i * 16, i * 16 + 16)), 32, true);
        }
        // copyOfRange pads past the message end with zeros. For a 20-byte message this gives 2
        // blocks, and the last holds 4 bytes, so 0x80 lands at index 4.
        byte[] last = Arrays.copyOfRange(msg, (blocks - 1) * 16, blocks * 16);
        // Only a non-empty message that ends on a block boundary takes K1 without padding.
        if (msg.length > 0 && msg.length % 16 == 0) {
            last = utils.xor(last, k1);
        } else {
            last[msg.length - (blocks - 1) * 16] = (byte) 0x80;
            last = utils.xor(last, k2);
        }
        return doEval(utils.xor(y, last), 32, true);
    }

    // doubling in GF(2^128): shift left one bit, reduce with 0x87
    private static byte[] subKey(ByteUtils utils, byte[] k) {
        byte[] shifted = utils.shiftLeftBits(k);
        // The top bit is tested before the shift; when it was set, 0x87 is folded into the last
        // byte.
        if ((k[0] & 0x80) != 0) {
            shifted[15] ^= (byte) 0x87;
        }
        return shifted;
    }
}
