/*
 * Identifies an Ultralight or NTAG tag, behind a feature gate and after ensuring the shared
 * UltralightState exists. It sends a 0x60 command through the PlayCoreDelegate and matches the
 * 8-byte reply against signature tables, with byte 2 choosing the table set. If that command
 * throws, or a non-null reply has the wrong shape, detectFallback reconnects and probes with 1Ah
 * and then 30h. From which probes answer and the NfcA SAK, the fallback returns UltralightC,
 * NTag203X, Ultralight or UnknownCard.
 */
package nfc.card;

import android.nfc.tech.MifareUltralight;
import android.nfc.tech.NfcA;
import nfc.connection.IsoDepConnection;
import com.ralvelor.nfclib.ultralight.UltralightEV1Versions;
import com.ralvelor.nfclib.ultralight.UltralightNanoVersions;
import exceptions.CryptoException;
import app.update.PlayCoreDelegate;
import state.UltralightState;
import support.NfcSupport;
import text.CharTransform;

import java.util.Arrays;

/**
 * Resolves Ultralight EV1/Nano/C and NTAG families by matching the 8-byte
 * version response against known tables, with a fallback probe using the
 * 1Ah and 30h commands.
 */
public final class UltralightCardResolver extends BaseCardDetector {

    /**
     * Executes the version probing and static-table matching flow.
     */
    @Override
    public final CardType detect(ServiceLocator ctx) {
        // With Ultralight support disabled, an error message is rebuilt from index 4 onward, with
        // each character XORed with one of the first four characters and a position-scaled key,
        // then thrown.
        if (!NfcSupport.isUltralightEnabled()) {
            // Decode the error message and fail.
            char[] message = CharTransform.apply(UltralightState.key, ""
                    .toCharArray());
            int i = 4;
            while (i < message.length) {
                message[i] = (char) (message[i] ^ message[i % 4] ^ (i - 4) * UltralightState.key);
                i++;
            }
            throw new CryptoException(new String(message, 4, message.length - 4).intern());
        }

        // Ensure the shared state instance exists.
        if (UltralightState.instance == null) {
            UltralightState.instance = new UltralightState();
        }

    	byte[] pageSignature;

        try {
            // Query the 8-byte version response (command 0x60).
            pageSignature = ((PlayCoreDelegate) ctx.fallback).transformBytes(ServiceLocator.getProvider().concatWithHead((byte) 0x60, new byte[0][]));
        } catch (CryptoException ignored) {
        	// A failed version command is not final; classification continues with the fallback
        	// probes.
        	return detectFallback(ctx);
        }

        // Only a well-formed 8-byte response is matched against the tables.
        if (pageSignature == null || pageSignature.length != 8 || (pageSignature[0] != 0x00)) {
        	// A reply of the wrong length or first byte still shows the tag answered, so the
        	// fallback runs, while a null reply goes straight to UnknownCard.
        	if (pageSignature != null) {
        		return detectFallback(ctx);
        	}

        	return CardType.UnknownCard;
        }

        // Byte 2 of the reply chooses the table set: 0x03 for Ultralight EV1 and Nano entries,
        // 0x04 for NTAG entries, and any other value is UnknownCard.
        switch (pageSignature[2]) {

            case (byte) 0x03:
            {
            	// The tables are consulted only when the tag exposes MifareUltralight. Without it,
            	// or with no match, the result is UnknownCard, and both Nano A and B forms map to
            	// the same type.
            	if (MifareUltralight.get(tag) != null){

            		byte[] b = UltralightEV1Versions.ultralightEV1_11;
            		if (Arrays.equals(pageSignature, b)) {
            			return CardType.UltralightEV1_11;
            		}

            		b = UltralightEV1Versions.ultralightEV1_21;
            		if (Arrays.equals(pageSignature, b)) {
            			return CardType.UltralightEV1_21;
            		}

            		b = UltralightNanoVersions.nano40A;
            		if (Arrays.equals(pageSignature, b)) {
            			return CardType.UltralightNano_40;
            		}
            		b = UltralightNanoVersions.nano40B;
            		if (Arrays.equals(pageSignature, b)) {
            			return CardType.UltralightNano_40;
            		}
            		b = UltralightNanoVersions.nano48A;
            		if (Arrays.equals(pageSignature, b)) {
            			return CardType.UltralightNano_48;
            		}
            		b = UltralightNanoVersions.nano48B;
            		if (Arrays.equals(pageSignature, b)) {
            			return CardType.UltralightNano_48;
            		}
                }

            	return CardType.UnknownCard;
            }
            case (byte) 0x04:
            {
                // ct stays UnknownCard unless one of the NTAG 210u or tamper checks below sets it.
                CardType ct = CardType.UnknownCard;

                // Exact lookup table (most deterministic path).
                if (Arrays.equals(pageSignature, CardSignatures.signatureB))
                    return CardType.NTag210;

                if (Arrays.equals(pageSignature, CardSignatures.signatureA))
                    return CardType.NTag212;

                if (Arrays.equals(pageSignature, CardSignatures.signatureC))
                    return CardType.NTag213;

                if (Arrays.equals(pageSignature, CardSignatures.signatureD))
                    return CardType.NTag215;

                if (Arrays.equals(pageSignature, CardSignatures.signatureE))
                    return CardType.NTag216;

                if (Arrays.equals(pageSignature, CardSignatures.signatureF))
                    return CardType.NTag213F;

                // Signatures G and H both map to NTag216F.
                if (Arrays.equals(pageSignature, CardSignatures.signatureG))
                    return CardType.NTag216F;

                if (Arrays.equals(pageSignature, CardSignatures.signatureH))
                    return CardType.NTag216F;

                if (Arrays.equals(pageSignature, CardSignatures.signatureI))
                    return CardType.NTagI2C1K;

                if (Arrays.equals(pageSignature, CardSignatures.signatureJ))
                    return CardType.NTagI2C1K;

                if (Arrays.equals(pageSignature, CardSignatures.signatureK))
                    return CardType.NTagI2C2K;

                if (Arrays.equals(pageSignature, CardSignatures.signatureL))
                    return CardType.NTagI2CPlus1K;

                if (Arrays.equals(pageSignature, CardSignatures.signatureM))
                    return CardType.NTagI2CPlus2K;

                // NTAG 210u entries are matched without their last byte.
                if(Arrays.equals(Arrays.copyOfRange(pageSignature, 0, pageSignature.length-1), Arrays.copyOfRange(CardSignatures.signatureN, 0, CardSignatures.signatureN.length-1)))
               	 ct = CardType.NTag210u;
               else if(Arrays.equals(Arrays.copyOfRange(pageSignature, 0, pageSignature.length-1), Arrays.copyOfRange(CardSignatures.signatureO, 0, CardSignatures.signatureO.length-1)))
               	 ct = CardType.NTag210u;
               else if(Arrays.equals(Arrays.copyOfRange(pageSignature, 0, pageSignature.length-1), Arrays.copyOfRange(CardSignatures.signatureP, 0, CardSignatures.signatureP.length-1)))
               	 ct = CardType.NTag210u;
               else if(Arrays.equals(Arrays.copyOfRange(pageSignature, 0, pageSignature.length-1), Arrays.copyOfRange(CardSignatures.signatureQ, 0, CardSignatures.signatureQ.length-1)))
              	 ct = CardType.NTag210u;
               else if (Arrays.equals(pageSignature, CardSignatures.signatureR))
                     ct = CardType.NTag213TagTamper;

                // Exact matches above are tried first, so a full match on an earlier table wins.
                // For example, a reply that differs from signatureN only in its last byte gives
                // NTag210u, while signatureR must match all 8 bytes.
                return ct;
            }
            default:
            {
                return CardType.UnknownCard;
            }
        }
    }

    /**
     * Runs when the version command fails or returns a malformed reply. It closes and reopens the
     * connection before each probe, and the order of the 1Ah and 30h replies decides the type.
     */
    public final CardType detectFallback(ServiceLocator ctx) {

        final PlayCoreDelegate reader = (PlayCoreDelegate) ctx.fallback;

        byte[] pageSignature;//Response-1A
        byte[] readResponse = null;//Response-30

        /**
         * 1A & 30 commands
         */
        try {
            final IsoDepConnection iso = (IsoDepConnection) reader.target;
            // Closing first means the following check always reconnects, so the probe starts on a
            // freshly opened connection.
            if (iso.isConnected()) iso.close();
            if (!iso.isConnected()) iso.connect();
            pageSignature = reader.transformBytes(ServiceLocator.getProvider().packPair((byte) 0x1A, (byte) 0x00));
        } catch (CryptoException unused) {
            // When 1Ah throws, a 30h command with argument 0x20 decides. A reply of two or more
            // bytes gives NTag203X, otherwise a SAK of 0 gives Ultralight, otherwise UnknownCard.
            try {
                readResponse = reader.transformBytes(ServiceLocator.getProvider().packPair((byte) 0x30, (byte) 0x20));
            } catch (CryptoException ignored) {
            }

            if (readResponse != null && readResponse.length >= 2)
                return CardType.NTag203X;
            if (NfcA.get(tag).getSak() == 0)
                return CardType.Ultralight;
            return CardType.UnknownCard;
        }

        // A 1Ah reply starting with 0x00 gets the same 30h and SAK decision after another
        // reconnect.
        if (pageSignature[0] == 0x00) {
            try {
                final IsoDepConnection iso = (IsoDepConnection) reader.target;
                if (iso.isConnected()) iso.close();
                if (!iso.isConnected()) iso.connect();
                readResponse = reader.transformBytes(ServiceLocator.getProvider().packPair((byte) 0x30, (byte) 0x20));
            } catch (CryptoException unused) {
            }

            if (readResponse != null && readResponse.length >= 2)
                return CardType.NTag203X;
            if (NfcA.get(tag).getSak() == 0)
                return CardType.Ultralight;
            return CardType.UnknownCard;
        }

        // For example, a 9-byte reply starting 0xAF gives UltralightC. A reply starting 0xAF with
        // any other length, or starting with another nonzero byte, gives UnknownCard.
        if (pageSignature.length == 9 && (pageSignature[0] & 0xFF) == 0xAF)
            return CardType.UltralightC;

        return CardType.UnknownCard;
    }
}
