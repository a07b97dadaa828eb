/*
 * Models the two key-settings bytes of an EV1 application. The first byte holds four permission
 * flags in its low nibble and a change-key access right in its high nibble. The second byte holds
 * the key type in bits 0xC0, an ISO file identifier flag in 0x20 and the key count in its low
 * nibble. Instances are filled from bytes by the constructors or the static factory, or from
 * chosen values by the nested Builder, and toByteArray packs the fields back into two bytes. Each
 * accessor also steps two static counters shared by all instances; with accessCounter odd and
 * readCounter even on entry, as their initial values give, each accessor leaves the same parities
 * and takes its normal branch.
 */
package com.ralvelor.nfclib.desfire;

import nfc.card.CardSession;

import cipher.XorBlockCipher;

import exceptions.KeySettingsException;

public class EV1ApplicationKeySettings extends EV1KeySettings {

    /**
     * Bit masks for the low nibble of the first settings byte. The file-management and config-data
     * bits are set when authentication is not required, so the matching boolean fields hold the
     * inverse of the bit.
     */
    public static final byte APP_MASTERKEY_CHANGEABLE = 0x01;
    public static final byte AUTH_NOT_REQUIRED_FOR_FILE_MANAGEMENT = 0x02;
    public static final byte AUTH_NOT_REQUIRED_FILE_CONFIG_DATA = 0x04;
    public static final byte APP_KEYSETTINGS_CHANGEABLE = 0x08;
    /**
     * Bit in the second settings byte, which it shares with the key-type bits 0xC0 and the key
     * count in the low nibble.
     */
    private static final byte ISO_FILE_IDENTIFIER_PRESENT = 0x20;
    /**
     * Four-bit value from the high nibble of the first byte; it is public, and the parsing paths
     * assign it directly instead of through its setter.
     */
    public byte appKeyChangeAccessRight;
    private boolean appMasterKeyChangeable;
    private boolean authenticationRequiredForFileManagement;
    private boolean authenticationRequiredForFileConfigurationData;
    private boolean appKeySettingsChangeable;
    private int maxNumberOfApplicationKeys;
    private boolean isoFileIdentifierPresent;
    /**
     * Stays UNKNOWN for instances made with the no-argument constructor; toByteArray writes
     * key-type bits 0 for it, the same bits as two-key 3DES.
     */
    private CardSession keyTypeOfApplicationKeys = CardSession.UNKNOWN;

    // Shared counters; for some parities the accessors throw
    private static int accessCounter = 1;
    /**
     * Both counters are static, so every instance, the static factory and toByteArray step the
     * same pair that the parity checks read.
     */
    private static int readCounter = 0;

    /**
     * Source chars for decryptString; each call reads the slice starting at its index argument, so
     * index plus length must stay inside this array.
     */
    private static char[] encodedChars = {
    };

    /**
     * Multiplier in decryptString: the product with the char position is a long, and the result is
     * narrowed to a char, keeping its low 16 bits.
     */
    private static long xorSeed = -2960950339566610029L;

    // Decodes a string from encodedChars with an index-dependent XOR
    private static String decryptString(int length, char prevChar, int index) {
        readCounter = (accessCounter + 27) % 128;
        char[] keys = new char[length];
        for (int i = 0; i < length; i++) {
            // Output char i is source char index + i XORed with i times xorSeed and with prevChar;
            // at position 0 the product is zero, so only prevChar applies.
            keys[i] = (char) ((encodedChars[index + i] ^ (((long) i) * xorSeed)) ^ prevChar);
            readCounter = (accessCounter + 123) % 128;
        }
        String res = new String(keys);
        accessCounter = (readCounter + 105) % 128;
        // With accessCounter odd on entry, readCounter ends even and even + 105 is odd, so the
        // string is returned.
        if (accessCounter % 2 != 0) {
            return res;
        }
        throw new NullPointerException();
    }

    public boolean isAppMasterKeyChangeable() {
        accessCounter = (readCounter + 29) % 128;
        boolean appMasterKeyChangeable2 = this.appMasterKeyChangeable;
        readCounter = (accessCounter + 21) % 128;
        // accessCounter stays odd, so readCounter is even here
        if (readCounter % 2 == 0) {
            return appMasterKeyChangeable2;
        }
        throw new NullPointerException();
    }

    /**
     * @param appMasterKeyChangeable True means the master key can be changed and
     *                               False means the master key cannot be changed.
     */
    public void setAppMasterKeyChangeable(boolean appMasterKeyChangeable) {
        // Leaves accessCounter odd (even readCounter + 61) and readCounter even (odd + 79), which
        // are the parities the getters check.
        accessCounter = (readCounter + 61) % 128;
        this.appMasterKeyChangeable = appMasterKeyChangeable;
        readCounter = (accessCounter + 79) % 128;
    }

    public boolean isAuthenticationRequiredForFileManagement() {
        accessCounter = (readCounter + 105) % 128;
        boolean authenticationRequiredForFileManagement2 = this.authenticationRequiredForFileManagement;
        accessCounter = (readCounter + 117) % 128;
        // accessCounter is written twice from the same readCounter; with readCounter even, even +
        // 117 is odd, so the field is returned.
        if (accessCounter % 2 != 0) {
            return authenticationRequiredForFileManagement2;
        }
        throw new NullPointerException();
    }

    /**
     * @param authenticationRequiredForFileManagement False means that authentication is not required for file management
     *                                                and a True means authentication is required.
     */
    public void setAuthenticationRequiredForFileManagement(boolean authenticationRequiredForFileManagement) {
        accessCounter = (readCounter + 93) % 128;
        this.authenticationRequiredForFileManagement = authenticationRequiredForFileManagement;
        if (accessCounter % 2 != 0) {
            return;
        }
        throw new NullPointerException();
    }

    public boolean isAuthenticationRequiredForFileConfigurationData() {
        readCounter = (accessCounter + 115) % 128;
        boolean authenticationRequiredForFileConfigurationData2 = this.authenticationRequiredForFileConfigurationData;
        accessCounter = (readCounter + 29) % 128;
        if (accessCounter % 2 != 0) {
            return authenticationRequiredForFileConfigurationData2;
        }
        throw new NullPointerException();
    }

    /**
     * @param authenticationRequiredForFileConfigurationData False means that authentication is not required for the configuration data
     *                                                       and a True means authentication is required.
     */
    public void setAuthenticationRequiredForFileConfigurationData(boolean authenticationRequiredForFileConfigurationData) {
        accessCounter = (readCounter + 5) % 128;
        this.authenticationRequiredForFileConfigurationData = authenticationRequiredForFileConfigurationData;
        if (accessCounter % 2 != 0) {
            return;
        }
        throw new NullPointerException();
    }

    public boolean isAppKeySettingsChangeable() {
        accessCounter = (readCounter + 111) % 128;
        // The parity check comes before the read here: even readCounter + 111 is odd, so the field
        // is reached.
        if (accessCounter % 2 == 0) {
            throw new NullPointerException();
        }
        boolean appKeySettingsChangeable2 = this.appKeySettingsChangeable;
        accessCounter = (readCounter + 21) % 128;
        return appKeySettingsChangeable2;
    }

    /**
     * @param appKeySettingsChangeable False means that the application key settings cannot be changed and a True means
     *                                 they can be changed.
     */
    public void setAppKeySettingsChangeable(boolean appKeySettingsChangeable) {
        accessCounter = (readCounter + 79) % 128;
        this.appKeySettingsChangeable = appKeySettingsChangeable;
        // The field is stored before either check; even readCounter + 79 and + 45 are both odd, so
        // neither exception is thrown.
        if (accessCounter % 2 == 0) {
            throw new ArithmeticException("/ by zero");
        }
        accessCounter = (readCounter + 45) % 128;
        if (accessCounter % 2 == 0) {
            throw new ArithmeticException("/ by zero");
        }
    }

    public byte getAppKeyChangeAccessRight() {
        accessCounter = (readCounter + 31) % 128;
        byte appKeyChangeAccessRight2 = this.appKeyChangeAccessRight;
        accessCounter = (readCounter + 93) % 128;
        if (accessCounter % 2 != 0) {
            return appKeyChangeAccessRight2;
        }
        throw new NullPointerException();
    }

    /**
     * @param appKeyChangeAccessRight The access rights for changing the application keys.
     */
    public void setAppKeyChangeAccessRight(byte appKeyChangeAccessRight) {
        // Only readCounter moves, taken from accessCounter: odd + 95 and odd + 57 are both even,
        // so the parities the other accessors check still hold.
        readCounter = (accessCounter + 95) % 128;
        this.appKeyChangeAccessRight = appKeyChangeAccessRight;
        readCounter = (accessCounter + 57) % 128;
    }

    public int getMaxNumberOfApplicationKeys() {
        readCounter = (accessCounter + 77) % 128;
        int maxNumberOfApplicationKeys2 = this.maxNumberOfApplicationKeys;
        readCounter = (accessCounter + 63) % 128;
        return maxNumberOfApplicationKeys2;
    }

    /**
     * @param maxNumberOfApplicationKeys The maximum number of keys that the application can contain.
     */
    public void setMaxNumberOfApplicationKeys(int maxNumberOfApplicationKeys) {
        // Any int is stored here; only the Builder setter limits the count to 0 to 14. toByteArray
        // ORs the value straight into the second byte.
        readCounter = (accessCounter + 45) % 128;
        this.maxNumberOfApplicationKeys = maxNumberOfApplicationKeys;
        accessCounter = (readCounter + 49) % 128;
        if (accessCounter % 2 == 0) {
            throw new ArithmeticException("/ by zero");
        }
    }

    public boolean isIsoFileIdentifierPresent() {
        readCounter = (accessCounter + 75) % 128;
        // Odd accessCounter + 75 gives an even readCounter, so the check passes, and accessCounter
        // is reset to odd through + 23.
        if (readCounter % 2 != 0) {
            throw new NullPointerException();
        }
        boolean isoFileIdentifierPresent2 = this.isoFileIdentifierPresent;
        accessCounter = (readCounter + 23) % 128;
        return isoFileIdentifierPresent2;
    }

    public void setIsoFileIdentifierPresent(boolean isoFileIdentifierPresent) {
        accessCounter = (readCounter + 53) % 128;
        this.isoFileIdentifierPresent = isoFileIdentifierPresent;
        if (accessCounter % 2 != 0) {
            return;
        }
        throw new NullPointerException();
    }

    public CardSession getKeyTypeOfApplicationKeys() {
        readCounter = (accessCounter + 41) % 128;
        // Odd accessCounter + 41 is even, so the stored key type, possibly UNKNOWN, is returned.
        if (readCounter % 2 != 0) {
            throw new ArithmeticException("/ by zero");
        }
        return this.keyTypeOfApplicationKeys;
    }

    /**
     * @param keyTypeOfApplicationKeys The key type of the application keys.
     */
    public void setKeyTypeOfApplicationKeys(CardSession keyTypeOfApplicationKeys) {
        accessCounter = (readCounter + 79) % 128;
        this.keyTypeOfApplicationKeys = keyTypeOfApplicationKeys;
        accessCounter = (readCounter + 59) % 128;
    }

    /**
     * Packs the fields in the layout the parsing paths read. For example: settings changeable,
     * master key changeable, no authentication for file management, authentication for config
     * data, access right 0x0E, three-key 3DES, ISO identifier present and 5 keys. Then setting0 =
     * 0x08 | 0x01 | 0x02 = 0x0B, the first byte is 0x0B | 0xE0 = 0xEB, and the second byte is 0x40
     * | 0x20 | 0x05 = 0x65.
     */
    @Override
    public byte[] toByteArray() {
        byte setting0;
        if (!isAppKeySettingsChangeable()) {
            setting0 = 0;
        } else {
            // isAppKeySettingsChangeable leaves accessCounter odd, so readCounter = odd + 65 is
            // even and the 0x08 bit is the value picked.
            readCounter = (accessCounter + 65) % 128;
            setting0 = (readCounter % 2 != 0) ? (byte) 71 : APP_KEYSETTINGS_CHANGEABLE;
        }

        if (isAppMasterKeyChangeable()) {
            setting0 |= APP_MASTERKEY_CHANGEABLE;
        }

        if (!isAuthenticationRequiredForFileManagement()) {
            // The preceding getter leaves accessCounter odd, so readCounter is even and the 0x02
            // bit is ORed in instead of the 0x04 mask being applied.
            readCounter = (accessCounter + 45) % 128;
            setting0 = (byte) ((readCounter % 2 == 0)
                    ? (setting0 | AUTH_NOT_REQUIRED_FOR_FILE_MANAGEMENT)
                    : (setting0 & 0x04));
        }

        if (!isAuthenticationRequiredForFileConfigurationData()) {
            setting0 |= AUTH_NOT_REQUIRED_FILE_CONFIG_DATA;
        }

        byte setting1;

        // Key type sets bits 0xC0: three-key 3DES gives 0x40, AES128 gives 0x80, and any other
        // value, two-key 3DES and UNKNOWN included, gives 0.
        switch (getKeyTypeOfApplicationKeys()) {
            case THREE_KEY_THREEDES:
                setting1 = 0x40;
                accessCounter = (readCounter + 51) % 128;
                break;
            case AES128:
                setting1 = (byte) 0x80;
                break;
            default:
                setting1 = 0;
                break;
        }

        if (isIsoFileIdentifierPresent()) {
            accessCounter = (readCounter + 9) % 128;
            setting1 |= ISO_FILE_IDENTIFIER_PRESENT;
            readCounter = (accessCounter + 35) % 128;
        }

        // The key count fills the low nibble; the int result is narrowed back to a byte, so only
        // its low eight bits are kept.
        setting1 = (byte) (setting1 | getMaxNumberOfApplicationKeys());

        // The access right is shifted into the high nibble on the int-promoted byte before the OR,
        // since the shift binds tighter; narrowing keeps the low eight bits.
        return new byte[]{(byte) (setting0 | getAppKeyChangeAccessRight() << 4), setting1};
    }

    @Override
    public String toString() {
        // Eight decoded text segments, each followed by one field, in this order: master-key
        // changeable, config-data auth, file-management auth, settings changeable, access right,
        // key count, ISO flag, key type. A closing '}' ends it. Fields are read directly, not
        // through the getters.
        String res = decryptString(49, '\uf24b', 44).intern() + appMasterKeyChangeable +
                decryptString(49, '\u681a', 93).intern()
                + authenticationRequiredForFileConfigurationData +
                decryptString(42, (char) 0, 142).intern() + authenticationRequiredForFileManagement +
                decryptString(27, '\udbb8', 184).intern() + appKeySettingsChangeable +
                decryptString(26, '\uf71f', 211).intern() + appKeyChangeAccessRight +
                decryptString(29, (char) 0, 237).intern() + maxNumberOfApplicationKeys +
                decryptString(27, (char) 0, 266).intern() + isoFileIdentifierPresent +
                decryptString(27, '\u4a90', 293).intern() + keyTypeOfApplicationKeys +
                '}';
        readCounter = (accessCounter + 67) % 128;
        return res;
    }

    /**
     * Parses two settings bytes with no length check, so a null array or one with fewer than two
     * elements fails on the array access. Only the low nibble of value[0] feeds the flags, and its
     * high nibble gives the access right. The key type comes from getKeyTypeBaseOnKeySettingBytes,
     * so a value[1] with both 0xC0 bits set ends in its KeySettingsException.
     */
    public static EV1ApplicationKeySettings createEV1ApplicationKeySettings(byte[] value) {
        EV1ApplicationKeySettings keySettings = new EV1ApplicationKeySettings();
        byte setting0 = (byte) (value[0] & 0x0f);
        if ((setting0 & APP_KEYSETTINGS_CHANGEABLE) == APP_KEYSETTINGS_CHANGEABLE) {
            accessCounter = (readCounter + 39) % 128;
            keySettings.setAppKeySettingsChangeable(true);
        } else {
            keySettings.setAppKeySettingsChangeable(false);
        }

        if ((setting0 & APP_MASTERKEY_CHANGEABLE) == APP_MASTERKEY_CHANGEABLE) {
            // The preceding setter leaves readCounter even, so this sum is odd and the master-key
            // flag is set to true, as the bit says.
            accessCounter = (readCounter + 5) % 128;
            if (accessCounter % 2 == 0) {
                keySettings.setAppMasterKeyChangeable(false);
            } else {
                keySettings.setAppMasterKeyChangeable(true);
            }
        } else {
            keySettings.setAppMasterKeyChangeable(false);
            readCounter = (accessCounter + 55) % 128;
        }
        if ((setting0 & AUTH_NOT_REQUIRED_FOR_FILE_MANAGEMENT) == AUTH_NOT_REQUIRED_FOR_FILE_MANAGEMENT) {
            keySettings.setAuthenticationRequiredForFileManagement(false);
        } else {
            keySettings.setAuthenticationRequiredForFileManagement(true);
        }
        if ((setting0 & AUTH_NOT_REQUIRED_FILE_CONFIG_DATA) == AUTH_NOT_REQUIRED_FILE_CONFIG_DATA) {
            keySettings.setAuthenticationRequiredForFileConfigurationData(false);
        } else {
            keySettings.setAuthenticationRequiredForFileConfigurationData(true);
        }
        // value[0] & 0xf0 is an int from 0 to 240, so the shift gives 0 to 15 with no sign bits;
        // for example 0xEB gives 0x0E.
        keySettings.appKeyChangeAccessRight = (byte) ((value[0] & 0xf0) >> 4 & 0x0f);

        // The low nibble of the second byte is the count, 0 to 15; for example 0x65 gives 5.
        keySettings.setMaxNumberOfApplicationKeys((byte) (value[1] & 0x0f));

        CardSession keyType = getKeyTypeBaseOnKeySettingBytes(value[1]);
        keySettings.setKeyTypeOfApplicationKeys(keyType);
        keySettings.setIsoFileIdentifierPresent((value[1] & ISO_FILE_IDENTIFIER_PRESENT) == ISO_FILE_IDENTIFIER_PRESENT);

        // readCounter is even after the key-type lookup and setters, so accessCounter becomes odd
        // and the settings are returned.
        accessCounter = (readCounter + 59) % 128;
        if (accessCounter % 2 == 0) {
            throw new NullPointerException();
        }
        return keySettings;
    }

    /**
     * Maps bits 0xC0 of the second byte: 0x80 to AES128, 0x40 to three-key 3DES and 0x00 to
     * two-key 3DES, while 0xC0 throws a KeySettingsException. (byte) 0x080 is -128, which matches
     * byte1 & 0xc0 narrowed to a byte when bit 7 is set; for example 0x65 gives 0x40.
     */
    public static CardSession getKeyTypeBaseOnKeySettingBytes(byte byte1) {
        readCounter = (accessCounter + 71) % 128;
        // Odd accessCounter + 71 is even, so the masking branch is the one taken.
        byte keyBits = (readCounter % 2 != 0) ? (byte) (byte1 | 0x10b6) : (byte) (byte1 & 0xc0);
        switch (keyBits) {
            case (byte) 0x080:
                return CardSession.AES128;
            case 0x040:
                return CardSession.THREE_KEY_THREEDES;
            case 0x00:
                break;
            default:
                throw new KeySettingsException(decryptString(16, (char) 0, 0).intern());
        }
        // Only the 0x00 case reaches here; readCounter is even again, so two-key 3DES is returned.
        readCounter = (accessCounter + 125) % 128;
        if (readCounter % 2 != 0) {
            throw new ArithmeticException("/ by zero");
        }
        return CardSession.TWO_KEY_THREEDES;
    }

    /**
     * Leaves all flags false, the count and access right 0, and the key type UNKNOWN; the Builder
     * starts from this state.
     */
    public EV1ApplicationKeySettings() {
    }

    /**
     * Unlike the static factory, this rejects null or arrays shorter than two with a
     * KeySettingsException before reading. It tests the flag bits on the whole first byte, which
     * gives the same results as the factory's masked copy.
     */
    public EV1ApplicationKeySettings(byte[] keySettings) {
        if (keySettings == null || keySettings.length < 2) {
            throw new KeySettingsException(decryptString(28, (char) 0, 16).intern());
        }

        setAppMasterKeyChangeable((keySettings[0] & APP_MASTERKEY_CHANGEABLE) == APP_MASTERKEY_CHANGEABLE);
        setAuthenticationRequiredForFileManagement((keySettings[0] & AUTH_NOT_REQUIRED_FOR_FILE_MANAGEMENT) != AUTH_NOT_REQUIRED_FOR_FILE_MANAGEMENT);
        setAuthenticationRequiredForFileConfigurationData((keySettings[0] & AUTH_NOT_REQUIRED_FILE_CONFIG_DATA) != AUTH_NOT_REQUIRED_FILE_CONFIG_DATA);
        setAppKeySettingsChangeable((keySettings[0] & APP_KEYSETTINGS_CHANGEABLE) == APP_KEYSETTINGS_CHANGEABLE);
        // Masking with 0xF0 and 0xFF keeps the value non-negative, so the shift gives 0 to 15, and
        // the second mask leaves it unchanged.
        appKeyChangeAccessRight = (byte) (((keySettings[0] & 0xF0) & 0xFF) >> 4);
        appKeyChangeAccessRight = (byte) (appKeyChangeAccessRight & 0x0F);

        setMaxNumberOfApplicationKeys(keySettings[1] & 0x0F);

        CardSession keyType = getKeyTypeBaseOnKeySettingBytes(keySettings[1]);

        setKeyTypeOfApplicationKeys(keyType);
        setIsoFileIdentifierPresent((keySettings[1] & ISO_FILE_IDENTIFIER_PRESENT) == ISO_FILE_IDENTIFIER_PRESENT);
    }

    /**
     * Decodes the same way as the array constructor, but takes the two bytes separately, so no
     * length check is needed.
     */
    public EV1ApplicationKeySettings(byte byte0, byte byte1) {
        setAppMasterKeyChangeable((byte0 & APP_MASTERKEY_CHANGEABLE) == APP_MASTERKEY_CHANGEABLE);
        setAuthenticationRequiredForFileManagement((byte0 & AUTH_NOT_REQUIRED_FOR_FILE_MANAGEMENT) != AUTH_NOT_REQUIRED_FOR_FILE_MANAGEMENT);
        setAuthenticationRequiredForFileConfigurationData((byte0 & AUTH_NOT_REQUIRED_FILE_CONFIG_DATA) != AUTH_NOT_REQUIRED_FILE_CONFIG_DATA);
        setAppKeySettingsChangeable((byte0 & APP_KEYSETTINGS_CHANGEABLE) == APP_KEYSETTINGS_CHANGEABLE);
        // (byte) 0xF0 is -16, so when byte0 has bit 7 set the AND is negative and the shift brings
        // in sign bits; the next line's & 0x0F clears them. For example 0xEB becomes -2 after the
        // cast, then 0x0E.
        appKeyChangeAccessRight = (byte) (((byte0 & (byte) 0xF0)) >> 4);
        appKeyChangeAccessRight = (byte) (appKeyChangeAccessRight & 0x0F);

        setMaxNumberOfApplicationKeys(byte1 & 0x0F);

        CardSession keyType = getKeyTypeBaseOnKeySettingBytes(byte1);

        setKeyTypeOfApplicationKeys(keyType);

        setIsoFileIdentifierPresent((byte1 & ISO_FILE_IDENTIFIER_PRESENT) == ISO_FILE_IDENTIFIER_PRESENT);
    }

    /**
     * Defaults: master key and settings changeable, authentication not required in either file
     * case, access right 0, one key, no ISO identifier, two-key 3DES. build copies each value into
     * a new instance.
     */
    public static class Builder {
        /**
         * The Builder's own counter pair, separate from the outer one; with builderCounter odd and
         * builderReadCounter even on entry, each setter returns normally.
         */
        private static int builderCounter = 1;
        private static int builderReadCounter = 0;

        /**
         * Copied at the start of each decryptStringFromInts call.
         */
        private static int[] xorTable = {

        };

        // Decodes a string from pairs of ints, four chars per block
        private static String decryptStringFromInts(int[] data, int length) {
            builderCounter = (builderReadCounter + 21) % 128;
            char[] character = new char[4];
            // Each int yields two chars, its high 16 bits then its low 16 bits, so n ints give 2n
            // chars. data is read in pairs, so its length must be even, and length cannot exceed
            // 2n.
            char[] keys = new char[data.length << 1];
            // Cloned so each call hands the block step its own copy and xorTable keeps its
            // declared contents.
            int[] xorOut = xorTable.clone();

            for (int i = 0; i < data.length; i += 2) {
                builderReadCounter = (builderCounter + 123) % 128;
                character[0] = (char) (data[i] >> 16);
                character[1] = (char) data[i];
                character[2] = (char) (data[i + 1] >> 16);
                character[3] = (char) data[i + 1];
                // The four chars left in character after processBlock are stored at keys offset 2
                // * i, the char position of int i.
                XorBlockCipher.processBlock(character, xorOut, false);
                keys[(i << 1)] = character[0];
                keys[(i << 1) + 1] = character[1];
                keys[(i << 1) + 2] = character[2];
                keys[(i << 1) + 3] = character[3];
            }
            return new String(keys, 0, length);
        }

        public boolean appMasterKeyChangeable = true;
        public boolean authenticationRequiredForFileManagement = false;
        /**
         * build stores this value as the outer file configuration data flag.
         */
        public boolean authenticationRequiredForDirectoryConfigurationData = false;
        public boolean appKeySettingsChangeable = true;
        public byte appKeyChangeAccessRight = (byte) 0x00;
        public int maxNumberOfApplicationKeys = 1;
        public boolean isoFileIdentifierPresent = false;
        public CardSession keyTypeOfApplicationKeys = CardSession.TWO_KEY_THREEDES;

        public Builder setAppMasterKeyChangeable(boolean appMasterKeyChangeable) {
            builderReadCounter = (builderCounter + 79) % 128;
            this.appMasterKeyChangeable = appMasterKeyChangeable;
            // Odd builderCounter + 79 and + 53 are both even, so both checks pass, and the field
            // is already stored before the first.
            if (builderReadCounter % 2 != 0) {
                throw new ArithmeticException("/ by zero");
            }
            builderReadCounter = (builderCounter + 53) % 128;
            if (builderReadCounter % 2 != 0) {
                throw new ArithmeticException("/ by zero");
            }
            return this;
        }

        public Builder setAuthenticationRequiredForFileManagement(boolean authenticationRequiredForFileManagement) {
            builderCounter = (builderReadCounter + 17) % 128;
            this.authenticationRequiredForFileManagement = authenticationRequiredForFileManagement;
            builderCounter = (builderReadCounter + 57) % 128;
            if (builderCounter % 2 != 0) {
                return this;
            }
            throw new NullPointerException();
        }

        public Builder setAuthenticationRequiredForDirectoryConfigurationData(boolean authenticationRequiredForDirectoryConfigurationData) {
            builderCounter = (builderReadCounter + 61) % 128;
            this.authenticationRequiredForDirectoryConfigurationData = authenticationRequiredForDirectoryConfigurationData;
            if (builderCounter % 2 == 0) {
                throw new ArithmeticException("/ by zero");
            }
            return this;
        }

        public Builder setAppKeySettingsChangeable(boolean appKeySettingsChangeable) {
            builderCounter = (builderReadCounter + 125) % 128;
            this.appKeySettingsChangeable = appKeySettingsChangeable;
            builderCounter = (builderReadCounter + 43) % 128;
            if (builderCounter % 2 != 0) {
                return this;
            }
            throw new NullPointerException();
        }

        public Builder setAppKeyChangeAccessRight(byte appKeyChangeAccessRight) {
            builderCounter = (builderReadCounter + 121) % 128;
            this.appKeyChangeAccessRight = appKeyChangeAccessRight;
            builderCounter = (builderReadCounter + 17) % 128;
            if (builderCounter % 2 != 0) {
                return this;
            }
            throw new NullPointerException();
        }

        public Builder setMaxNumberOfApplicationKeys(int maxNumberOfApplicationKeys) {
            // Accepts 0 to 14 inclusive; other values fall through to the KeySettingsException,
            // for example 15 fails this test and -1 fails the next.
            if (maxNumberOfApplicationKeys <= 0x0E) {
                builderReadCounter = (builderCounter + 23) % 128;
                if (maxNumberOfApplicationKeys >= 0) {
                    this.maxNumberOfApplicationKeys = maxNumberOfApplicationKeys;
                    builderReadCounter = (builderCounter + 115) % 128;
                    if (builderReadCounter % 2 != 0) {
                        throw new ArithmeticException("/ by zero");
                    }
                    return this;
                }
            }
            throw new KeySettingsException(decryptStringFromInts(new int[]{}, 49).intern());
        }

        public Builder setIsoFileIdentifierPresent(boolean isoFileIdentifierPresent) {
            builderReadCounter = (builderCounter + 53) % 128;
            this.isoFileIdentifierPresent = isoFileIdentifierPresent;
            builderCounter = (builderReadCounter + 93) % 128;
            return this;
        }

        public Builder setKeyTypeOfApplicationKeys(CardSession keyTypeOfApplicationKeys) {
            builderCounter = (builderReadCounter + 25) % 128;
            this.keyTypeOfApplicationKeys = keyTypeOfApplicationKeys;
            builderCounter = (builderReadCounter + 71) % 128;
            if (builderCounter % 2 != 0) {
                return this;
            }
            throw new NullPointerException();
        }

        /**
         * Copies each field through the outer setters, which step the outer counters. The Builder
         * fields are public, so a count assigned directly skips the 0 to 14 check and is stored as
         * is.
         */
        public EV1ApplicationKeySettings build() {
            EV1ApplicationKeySettings keySettings = new EV1ApplicationKeySettings();

            keySettings.setAuthenticationRequiredForFileManagement(authenticationRequiredForFileManagement);

            keySettings.setAuthenticationRequiredForFileConfigurationData(authenticationRequiredForDirectoryConfigurationData);

            keySettings.setAppKeySettingsChangeable(appKeySettingsChangeable);

            keySettings.setAppMasterKeyChangeable(appMasterKeyChangeable);

            keySettings.setAppKeyChangeAccessRight(appKeyChangeAccessRight);
            keySettings.setMaxNumberOfApplicationKeys(maxNumberOfApplicationKeys);
            keySettings.setIsoFileIdentifierPresent(isoFileIdentifierPresent);
            keySettings.setKeyTypeOfApplicationKeys(keyTypeOfApplicationKeys);
            // The setters leave builderReadCounter even, so builderCounter is odd here and the
            // instance is returned.
            builderCounter = (builderReadCounter + 37) % 128;
            if (builderCounter % 2 == 0) {
                throw new ArithmeticException("/ by zero");
            }
            return keySettings;

        }
    }
}
