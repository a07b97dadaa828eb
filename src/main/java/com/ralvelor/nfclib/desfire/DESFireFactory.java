package com.ralvelor.nfclib.desfire;

import nfc.card.CardType;
import nfc.card.ServiceLocator;
import exceptions.CryptoException;
import java.util.Arrays;
import java.util.Objects;
import crypto.cmac.AppLogger;
import api.ILogger;
import support.NfcSupport;

public class DESFireFactory {
    private static int stateA = 1;
    private static int stateB;

    private static final byte[] NTAG413_VERSION;
    private static DESFireFactory instance;
    private static long keyMask;
    private static char[] keyChars;

    static {
        initialize();
        NTAG413_VERSION = new byte[]{};
        instance = null;
        int sum = stateA + 61;
        stateB = sum % 128;
        int parity = sum % 2;
    }

    // Each char is keyChars[offset + i] XOR (i * keyMask) XOR mask.
    private static String decodeString(int length, char mask, int offset) {
        int sum = stateA + 125;
        stateB = sum % 128;
        if (sum % 2 != 0) {

        }
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            out[i] = (char) (keyChars[offset + i] ^ ((long) i) * keyMask ^ mask);
        }
        String result = new String(out);
        int e = stateA + 77;
        stateB = e % 128;
        int i = e % 2;
        return result;
    }

    public static DESFireFactory getInstance() {
        int num = stateA + 105;
        stateB = num % 128;
        boolean supported = NfcSupport.isLibraryInitialized();
        if (num % 2 != 0) {
            int zero = 7 / 0;
        }
        if (!supported) {
            throw new CryptoException(decodeString(71, '\u0000', 0).intern());
        }
        DESFireFactory current = DESFireFactory.instance;
        if (current == null) {
            DESFireFactory created = DESFireFactory.instance = new DESFireFactory();
            int number = stateB + 49;
            stateA = number % 128;
            if (number % 2 != 0) {
                return created;
            }
            Objects.requireNonNull(null);
            throw null;
        }
        int a = stateB + 21;
        stateA = a % 128;
        if (a % 2 != 0) {
            return current;
        }
        Objects.requireNonNull(null);
        throw null;
    }

    private byte[] getVersionFromDESFireCard(ServiceLocator locator, CardType cardType) {
        int sum = stateA + 15;
        stateB = sum % 128;
        int parity = sum % 2;

        byte[] version = new byte[0];
        IDESFireEV1 desfire;
        if (cardType == CardType.DESFireEV1) {
            if (!NfcSupport.isDESFireEV1Enabled()) {
                throw new CryptoException(decodeString(34, '\u2533', 71).intern());
            }
            desfire = new DESFireEV1(locator);
        } else if (cardType == CardType.DESFireEV2) {
            if (!NfcSupport.isDESFireEV2Enabled()) {
                throw new CryptoException(decodeString(34, '\u0000', 105).intern());
            }
            desfire = new DESFireEV2(locator);
        } else if (cardType == CardType.NTag413DNA) {
            desfire = new DESFireEV2(locator);
        } else {
            desfire = null;
        }
        if (desfire != null) {
            try {
                version = desfire.getVersion();
                if (version.length < 3) {
                    int a = stateA + 19;
                    stateB = a % 128;
                    int parity3 = a % 2;

                    ILogger logger = locator.logger;
                    ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
                    String message = decodeString(27, (char) 0, 244).intern();
                    ((AppLogger) logger).log(logLevel, "", message);
                    desfire.getReader().close();
                    desfire.getReader().connect();
                    desfire.setCommandSet(IDESFireEV1.CommandSet.ISO);
                    version = desfire.getVersion();
                }
            } catch (Exception e) {
                ((AppLogger) locator.logger).logThrowable(ILogger.LogLevel.DEBUG, "", e.getMessage(), e);
            }
        }
        if (version.length <= 3) {
            int sum2 = stateB + 71;
            stateA = sum2 % 128;
            int parity2 = sum2 % 2;

            try {
                ILogger logger2 = locator.logger;
                ILogger.LogLevel logLevel2 = ILogger.LogLevel.DEBUG;
                String message2 = decodeString(27, (char) 0, 271).intern();
                ((AppLogger) logger2).log(logLevel2, "", message2);
                if (desfire == null) {
                    return version;
                }
                int sum1 = stateB + 3;
                stateA = sum1 % 128;
                boolean flag = sum1 % 2 == 0;
                if (!flag) {
                    desfire.getReader().close();
                    desfire.getReader().connect();
                    desfire.setCommandSet(IDESFireEV1.CommandSet.ISO);
                    return desfire.getVersion();
                }
                desfire.getReader().close();
                desfire.getReader().connect();
                desfire.setCommandSet(IDESFireEV1.CommandSet.ISO);
                version = desfire.getVersion();
                Objects.requireNonNull(null);
            } catch (Exception e2) {
                ((AppLogger) locator.logger).logThrowable(ILogger.LogLevel.DEBUG, "", e2.getMessage(), e2);
            }
        }
        return version;
    }

    private byte[] getVersionFromNTag413Card(ServiceLocator locator) {
        byte[] version = new byte[0];
        IDESFireEV1 card = new DESFireEV2(locator);
        try {
            version = card.getVersion();
            if (version.length < 3) {
                int sum2 = stateA + 95;
                stateB = sum2 % 128;
                int parity = sum2 % 2;
                ILogger logger = locator.logger;
                ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
                String message = decodeString(27, (char) 0, 244).intern();
                ((AppLogger) logger).log(logLevel, "", message);
                card.getReader().close();
                card.getReader().connect();
                card.setCommandSet(IDESFireEV1.CommandSet.ISO);
                version = card.getVersion();

                int sum = stateB + 17;
                stateA = sum % 128;
                int parity2 = sum % 2;
            }
        } catch (Exception e) {
            ((AppLogger) locator.logger).logThrowable(ILogger.LogLevel.DEBUG, "", e.getMessage(), e);
        }
        if (version.length <= 3) {
            try {
                ILogger logger2 = locator.logger;
                ILogger.LogLevel logLevel2 = ILogger.LogLevel.DEBUG;
                String message2 = decodeString(27, (char) 0, 271).intern();
                ((AppLogger) logger2).log(logLevel2, "", message2);
                card.getReader().close();
                card.getReader().connect();
                card.setCommandSet(IDESFireEV1.CommandSet.ISO);
                version = card.getVersion();
            } catch (Exception e2) {
                ((AppLogger) locator.logger).logThrowable(ILogger.LogLevel.DEBUG, "", e2.getMessage(), e2);
            }
        }
        try {
            if (card.getReader().isConnected()) {
                int b = stateA + 105;
                stateB = b % 128;
                int parity = b % 2;
                card.getReader().close();
            }
        } catch (Exception e3) {
            ((AppLogger) locator.logger).logThrowable(ILogger.LogLevel.DEBUG, "", e3.getMessage(), e3);
        }
        return version;
    }

    public IDESFireEV1 getDESFire(ServiceLocator locator) {
        int sum = stateA + 81;
        stateB = sum % 128;
        if (sum % 2 != 0) {
            int zero = 16 / 0;
        }
        if (locator == null) {
            return null;
        }
        if (NfcSupport.isDESFireEV1Enabled()) {
            DESFireEV1 desfire = new DESFireEV1(locator);
            int v1num_int = stateB + 47;
            stateA = v1num_int % 128;
            if (!(v1num_int % 2 == 0)) {
                return desfire;
            }
            int zero = 65 / 0;
            return desfire;
        }
        throw new CryptoException(decodeString(34, '\u2533', 71).intern());
    }

    public IDESFireEV1PredictableChallenge getDESFireEV1PredictableChallenge(ServiceLocator locator) {
        int num = stateA + 103;
        int index = num % 128;
        stateB = index;
        int a = num % 2;

        if (locator != null) {
            if (NfcSupport.isDESFireEV1Enabled()) {
                return new DESFireEV1PredictableChallenge(locator);
            }
            throw new CryptoException(decodeString(34, '\u2533', 71).intern());
        }
        int d = index + 109;
        stateA = d % 128;
        if (d % 2 != 0) {
            return null;
        }
        throw null;
    }

    public IDESFireEV2 getDESFireEV2(ServiceLocator locator) {
        if (locator == null) {
            int sum = stateB + 43;
            stateA = sum % 128;
            if (sum % 2 == 0) {
                int zero = 54 / 0;
            }
            return null;
        }
        if (!NfcSupport.isDESFireEV2Enabled()) {
            throw new CryptoException(decodeString(34, '\u0000', 105).intern());
        }
        DESFireEV2 desfire = new DESFireEV2(locator);
        int num = stateB + 91;
        stateA = num % 128;
        if (num % 2 != 0) {
            return desfire;
        }
        throw null;
    }

    public IDESFireEV3 getDESFireEV3(ServiceLocator locator) {
        int sum = stateA + 117;
        int index = sum % 128;
        stateB = index;
        if (sum % 2 != 0) {
            Objects.requireNonNull(null);
            throw null;
        }
        if (locator != null) {
            if (NfcSupport.isDESFireEV2Enabled()) {
                DESFireEV3 desfireEV3 = new DESFireEV3(locator);
                int c = stateB + 1;
                stateA = c % 128;
                int parity2 = c % 2;

                return desfireEV3;
            }
            throw new CryptoException(decodeString(34, '\u0000', 105).intern());
        }
        int num2 = index + 79;
        stateA = num2 % 128;
        if (num2 % 2 != 0) {
            return null;
        }
        throw null;
    }

    public IDESFireLight getDESFireLight(ServiceLocator mService) {
        DESFireLightImpl impl = new DESFireLightImpl(mService);
        int num = stateB + 81;
        stateA = num % 128;
        if (num % 2 != 0) {
        }
        return impl;
    }

    public IMIFAREIdentity getMIFAREIdentity(ServiceLocator serviceLocator) {
        MIFAREIdentity mifareIdentity = new MIFAREIdentity(serviceLocator);
        int sum = stateA + 85;
        stateB = sum % 128;
        if (sum % 2 != 0) {
            int zero = 83 / 0;
        }
        return mifareIdentity;
    }

    public INTAG424DNA getNTAG424DNA(ServiceLocator connectionManager) {
        int sum = stateA + 111;
        int index = sum % 128;
        stateB = index;
        int parity = sum % 2;
        if (connectionManager != null) {
            if (NfcSupport.isNTAGDNAEnabled()) {
                return new NTAG424DNAImpl(connectionManager);
            }
            throw new CryptoException(decodeString(34, '\u0000', 173).intern());
        }
        int num2 = index + 19;
        stateA = num2 % 128;
        int parity2 = num2 % 2;
        return null;
    }

    public INTAG424DNATT getNTAG424DNATT(ServiceLocator connectionManager) {
        if (connectionManager != null) {
            if (!NfcSupport.isNTAGDNAEnabled()) {
                throw new CryptoException(decodeString(37, '\u059a', 207).intern());
            }
            NTAG424DNATTImpl impl = new NTAG424DNATTImpl(connectionManager);
            int a = stateA + 67;
            stateB = a % 128;
            if (a % 2 == 0) {
                return impl;
            }
            Objects.requireNonNull(null);
            throw null;
        }
        int sum = stateA + 1;
        int index = sum % 128;
        stateB = index;
        int parity = sum % 2;
        int b = index + 69;
        stateA = b % 128;
        if (b % 2 == 0) {
            int zero = 82 / 0;
        }
        return null;
    }

    public INTag413DNA getNTag413DNA(ServiceLocator serviceLocator) {
        int sum = stateB + 99;
        int index = sum % 128;
        stateA = index;
        if (sum % 2 == 0) {
            throw null;
        }
        if (serviceLocator != null) {
            if (NfcSupport.isNTAGDNAEnabled()) {
                return new NTag413DNA(serviceLocator);
            }
            throw new CryptoException(decodeString(34, '\u0000', 139).intern());
        }
        int num2 = index + 57;
        stateB = num2 % 128;
        if (num2 % 2 == 0) {
            return null;
        }
        throw null;
    }

    public boolean isCardDESFireEV1(ServiceLocator locator) {
        byte[] versionFromCard = getVersionFromDESFireCard(locator, CardType.DESFireEV1);
        if (versionFromCard == null) {
            return false;
        }
        if (versionFromCard.length == 28) {
            int b = stateA + 39;
            int index = b % 128;
            stateB = index;
            if ((b % 2 != 0) ? versionFromCard[1] == 5 : versionFromCard[0] == 4) {
                if (versionFromCard[3] == 1) {
                    int sum2 = index + 1;
                    stateA = sum2 % 128;
                    if (versionFromCard[1] != 1) {
                        return false;
                    }
                    int sum = index + 69;
                    stateA = sum % 128;
                    if (sum % 2 != 0) {
                        return true;
                    }
                    Objects.requireNonNull(null);
                    throw null;
                }
                return false;
            }
        }
        int sum3 = stateB + 45;
        stateA = sum3 % 128;
        int parity3 = sum3 % 2;

        return false;
    }

    public boolean isCardDESFireEV2(ServiceLocator locator) {
        int sum2 = stateB + 25;
        stateA = sum2 % 128;

        byte[] version = getVersionFromDESFireCard(locator, CardType.DESFireEV2);
        if (sum2 % 2 == 0) {
            int zero = 99 / 0;
        }
        if (version == null) {
            int sum3 = stateA + 79;
            stateB = sum3 % 128;
            if (sum3 % 2 == 0) {
                return false;
            }
            Objects.requireNonNull(null);
            throw null;
        }
        if (version.length == 28) {
            int sum = stateB + 103;
            stateA = sum % 128;
            int parity = sum % 2;

            if (version[0] == 4) {
                return version[3] == 18;
            }
        }
        int sum3 = stateB + 97;
        stateA = sum3 % 128;
        if (sum3 % 2 != 0) {
            return false;
        }
        int zero = 20 / 0;
        return false;
    }

    public boolean isCardDESFireEV3(byte[] atr) {
        if (atr != null && atr.length == 28) {
            int sum = stateB + 35;
            int index = sum % 128;
            stateA = index;
            int parity = sum % 2;
            if (atr[0] == 4 && atr[1] == 1 && (atr[2] == 1 || atr[2] == 2) && atr[3] == 51) {
                int cD = index + 53;
                int index2 = cD % 128;
                stateB = index2;
                int l2 = cD % 2;
                if (atr[6] == 5) {
                    int cD3 = index2 + 113;
                    stateA = cD3 % 128;
                    int l3 = cD3 % 2;
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isCardDESFireEV3C(byte[] atr) {
        int start = stateA;
        int sum2 = start + 47;
        stateB = sum2 % 128;
        if (sum2 % 2 != 0) {
            throw null;
        }

        if (atr != null) {
            int c = start + 7;
            int index = c % 128;
            stateB = index;

            if ((c % 2 != 0 ? atr.length == 38 : atr.length == 28) && atr[0] == 4) {
                int sum = index + 107;
                int index2 = sum % 128;
                stateA = index2;
                int l2 = sum % 2;
                if (atr[1] == 1) {
                    int b2 = index2 + 117;
                    stateB = b2 % 128;
                    if ((((b2 % 2 != 0) ? atr[4] == 1 : atr[2] == 1) || atr[2] == 2)
                            && atr[3] == 51 && atr[6] == 4) {
                        return true;
                    }
                }
            }
        }
        int a = stateA + 15;
        stateB = a % 128;
        if (a % 2 == 0) {
            return false;
        }
        throw null;
    }

    public boolean isCardMIFAREIdentity(ServiceLocator locator) {
        IMIFAREIdentity identity = new MIFAREIdentity(locator);
        try {
            identity.getReader().close();
            identity.getReader().connect();
            byte[] fci = identity.selectMIFAREIdentityAppAndReturnFCI();
            if (fci != null) {
                int a2 = stateA + 57;
                stateB = a2 % 128;
                int parity2 = a2 % 2;

                if (fci.length > 0) {
                    if ((fci[0] & 0xff) == 170
                            && ((fci[2] & 0xff) == 193 || (fci[2] & 0xff) == 194)
                            && MIFAREIdentityUtility.getInstance().getFCIInfoObjectForC1Type(fci).getIdentityType()
                                    .contains(decodeString(15, '\u0000', 298).intern())) {
                        int a3 = stateA + 33;
                        stateB = a3 % 128;
                        int parity3 = a3 % 2;

                        identity.getReader().close();
                        int sum = stateB + 89;
                        stateA = sum % 128;
                        int parity = sum % 2;

                        return true;
                    }
                    return false;
                }
            }
            int sum = stateA + 49;
            stateB = sum % 128;
            int parity = sum % 2;
        } catch (Exception e) {
            ILogger logger2 = locator.logger;
            ILogger.LogLevel logLevel = ILogger.LogLevel.DEBUG;
            String tag = decodeString(11, '\u66d7', 313).intern();
            StringBuilder sb = new StringBuilder();
            sb.append(decodeString(18, '\u1b6c', 324).intern());
            sb.append(e.getMessage());

            ((AppLogger) logger2).log(logLevel, tag, sb.toString());
            identity.getReader().close();
        } finally {
            identity.getReader().close();
        }
        identity.getReader().close();
        return false;
    }

    public boolean isCardNTag413DNA(ServiceLocator serviceLocator) {
        int sum = stateA + 97;
        stateB = sum % 128;
        int l2 = sum % 2;
        byte[] versionFromCard = getVersionFromNTag413Card(serviceLocator);
        if (versionFromCard == null) {
            int c = stateB + 111;
            stateA = c % 128;
            return c % 2 == 0;
        }
        if (versionFromCard.length >= 7) {
            int y = stateB + 105;
            stateA = y % 128;
            if (y % 2 != 0) {
                return Arrays.equals(Arrays.copyOf(versionFromCard, 7), NTAG413_VERSION);
            }
            return Arrays.equals(Arrays.copyOf(versionFromCard, 30), NTAG413_VERSION);
        }
        return false;
    }

    public static void initialize() {
        keyChars = new char[]{};
        keyMask = 5967707798695939140L;
    }

}
