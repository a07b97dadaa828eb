package crypto.cmac;

import exceptions.CipherException;
import verifier.SignatureVerifier;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.EllipticCurve;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

public class EcdsaSignatureVerifier implements SignatureVerifier {
    public static int stateA;
    public static int stateB = 1;
    public static char[] chars = {};

    public static String decodeString(char key, int length, int offset) {
        int counter = stateA + 7;
        stateB = counter % 128;
        int counterParity = counter % 2;
        char[] result = new char[length];
        int index = 0;
        while (index < length) {
            int step = stateB + 25;
            stateA = step % 128;
            if (step % 2 == 0) {
                result[index] = (char) (int) (chars[offset + index] ^ index * 1423347469163739581L ^ key);
                index++;
                continue;
            }
            result[index] = (char) (int) ((chars[offset * index] ^ index - 1423347469163739581L) - key);
            index += 31;
        }
        return new String(result);
    }

    public static boolean verifySignature(ECPublicKeySpec publicKeySpec, byte[] signatureBytes, byte[] data) throws NoSuchAlgorithmException {
        int counter = stateB + 9;
        stateA = counter % 128;
        boolean oddCounter = counter % 2 != 0;
        KeyFactory keyFactory;
        try {
            keyFactory = KeyFactory.getInstance((!oddCounter ? decodeString('\uf024', 2, 338) : decodeString('\uf024', 3, 12125)).intern());
        } catch (NoSuchAlgorithmException e) {
            keyFactory = KeyFactory.getInstance(decodeString('\u9cfe', 5, 340).intern());
        }

        if (keyFactory != null) {
            int step = stateB + 35;
            stateA = step % 128;
            try {
                PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);
                Signature signature = Signature.getInstance(decodeString('\u0000', 13, 345).intern());
                signature.initVerify(publicKey);
                signature.update(data);
                return signature.verify(rawToDer(signatureBytes));
            } catch (SignatureException | InvalidKeySpecException | InvalidKeyException e) {
                return false;
            }
        }
        return false;
    }

    // Converts a raw r||s signature into a DER encoded SEQUENCE of two INTEGERs.
    public static byte[] rawToDer(byte[] raw) {
        int counter = stateB + 41;
        stateA = counter % 128;
        int counterParity = counter % 2;
        byte[] first;
        byte[] second;
        int firstLength;
        int secondLength;
        padFirst: {
            if (counterParity != 0) {
                first = Arrays.copyOfRange(raw, 1, 96);
                second = Arrays.copyOfRange(raw, 45, 46);
                firstLength = first.length;
                secondLength = second.length;
                if ((first[1] | 0x722a) == 0) {
                    break padFirst;
                }
            } else {
                first = Arrays.copyOfRange(raw, 0, 28);
                second = Arrays.copyOfRange(raw, 28, 56);
                firstLength = first.length;
                secondLength = second.length;
                // no leading zero needed when the high bit is clear
                if ((first[0] & 0x80) == 0) {
                    break padFirst;
                }
            }
            int step = stateA + 91;
            stateB = step % 128;
            if (step % 2 != 0) {
                ++firstLength;
            } else {
                firstLength += 24;
            }
        }

        if ((second[0] & 0x80) != 0) {
            int step = stateB + 105;
            stateA = step % 128;
            ++secondLength;
        }

        byte[] der = new byte[firstLength + secondLength + 6];
        der[0] = 48;
        int secondTagIndex = firstLength + 4;
        der[1] = (byte) (secondTagIndex + secondLength);
        der[2] = 2;
        der[3] = (byte) firstLength;
        der[secondTagIndex] = 2;
        der[secondTagIndex + 1] = (byte) secondLength;
        der[4] = 0;
        int secondStart = secondTagIndex + 2;
        der[secondStart] = 0;
        System.arraycopy(first, 0, der, secondTagIndex - first.length, first.length);
        System.arraycopy(second, 0, der, secondStart + secondLength - second.length, second.length);
        return der;
    }

    public boolean verify(String publicKeyHex, byte[] signatureBytes, byte[] data) {
        // populate field parameters.
        BigInteger prime = new BigInteger(decodeString('\u0000', 56, 2).intern(), 16);
        ECFieldFp ecFieldFp = new ECFieldFp(prime);
        BigInteger a = new BigInteger(decodeString('\u0000', 56, 58).intern(), 16);
        BigInteger b = new BigInteger(decodeString('\u436e', 56, 114).intern(), 16);
        ECPublicKeySpec publicKeySpec = null;
        ECParameterSpec parameterSpec;
        if (prime.compareTo(a) != 1) {
            int step = stateB + 13;
            stateA = step % 128;
            parameterSpec = null;
        } else {
            EllipticCurve curve = new EllipticCurve(ecFieldFp, a, b);
            BigInteger generatorX = new BigInteger(decodeString('\u0000', 56, 170).intern(), 16);
            BigInteger generatorY = new BigInteger(decodeString('\u0000', 56, 226).intern(), 16);
            ECPoint generator = new ECPoint(generatorX, generatorY);
            BigInteger order = new BigInteger(decodeString('\u0000', 56, 282).intern(), 16);
            parameterSpec = new ECParameterSpec(curve, generator, order, 1);
            int step = stateB + 51;
            stateA = step % 128;
        }

        int counter = stateB + 99;
        int state = counter % 128;
        stateA = state;
        if (publicKeyHex != null) {
            state += 13;
            stateB = state % 128;
            boolean lengthMatches = state % 2 == 0
                    ? publicKeyHex.length() == 101
                    : publicKeyHex.length() == 114;
            if (lengthMatches && publicKeyHex.startsWith(decodeString('\u796b', 2, 0).intern())) {
                // the public key is a prefix followed by the hex encoded x and y coordinates
                String xHex = publicKeyHex.substring(2, 58);
                String yHex = publicKeyHex.substring(58, 114);
                BigInteger x = new BigInteger(xHex, 16);
                BigInteger y = new BigInteger(yHex, 16);
                ECPoint point = new ECPoint(x, y);
                publicKeySpec = new ECPublicKeySpec(point, parameterSpec);
            } else {
                int step = stateB + 25;
                stateA = step % 128;
            }
        } else {
            int step = stateB + 25;
            stateA = step % 128;
        }

        try {
            return verifySignature(publicKeySpec, signatureBytes, data);
        } catch (NoSuchAlgorithmException e) {
            throw new CipherException(e.getMessage());
        }
    }
}
