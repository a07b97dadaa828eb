/*
 * Holds EV3 application key settings for a DESFire-style card, converts between them and the byte
 * form, and offers a builder to assemble them. createEV3ApplicationKeySettings reads the first two
 * settings bytes and up to four optional trailing bytes into a fresh instance. toByteArray takes
 * the EV2 bytes and, when an EV3 option is on, flags the second byte and appends a third settings
 * byte plus, for key sets, four key-set bytes. The Builder gathers values, enforces the key-set
 * count and key-size limits, and copies everything into a new instance in buildSettings.
 */
package com.ralvelor.nfclib.desfire;

import crypto.cmac.ByteUtils;

import exceptions.UsageException;

import nfc.card.CardSession;

import nfc.card.ServiceLocator;

/**
 * Adds the app-deletion-with-master-key option to the EV2 settings and an extended serialization
 * that carries it.
 */
public class EV3ApplicationKeySettings
extends EV2ApplicationKeySettings {
    /**
     * Read by toByteArray, where it sets bit 0x10 of the third settings byte and forces that byte
     * to be written; the parser never sets it.
     */
    public boolean appDeletionWithAppMasterKey;

    /**
     * The parser and the Builder start from this instance and fill every value through setters.
     */
    public EV3ApplicationKeySettings() {
    }

    /**
     * Passes all seven bytes unchanged to the EV2 constructor.
     */
    public EV3ApplicationKeySettings(byte appKeySettings, byte appKeySettings2, byte keySettings3byte, byte active, byte nrk, byte km, byte rkar) {
        super(appKeySettings, appKeySettings2, keySettings3byte, active, nrk, km, rkar);
    }

    public EV3ApplicationKeySettings(byte[] applicationKeySettings) {
        super(applicationKeySettings);
    }

    /**
     * Indexes data[0] and data[1] directly, so a null array throws NullPointerException and an
     * array shorter than two bytes throws ArrayIndexOutOfBoundsException.
     */
    public static EV3ApplicationKeySettings createEV3ApplicationKeySettings(byte[] data) {
        EV3ApplicationKeySettings eV3ApplicationKeySettings = new EV3ApplicationKeySettings();
        // Only the low nibble holds flags. Bits 0x2 and 0x4 read inverted: a set bit means no
        // authentication is required. For example, 0x2B has low nibble 0xB, so settings and the
        // master key are changeable, file management needs no authentication, and configuration
        // does need it.
        byte keySettings = (byte)(data[0] & 15);
        if ((keySettings & 8) == 8) {
            eV3ApplicationKeySettings.setAppKeySettingsChangeable(true);
        } else {
            eV3ApplicationKeySettings.setAppKeySettingsChangeable(false);
        }
        if ((keySettings & 1) == 1) {
            eV3ApplicationKeySettings.setAppMasterKeyChangeable(true);
        } else {
            eV3ApplicationKeySettings.setAppMasterKeyChangeable(false);
        }
        if ((keySettings & 2) == 2) {
            eV3ApplicationKeySettings.setAuthenticationRequiredForFileManagement(false);
        } else {
            eV3ApplicationKeySettings.setAuthenticationRequiredForFileManagement(true);
        }
        if ((keySettings & 4) == 4) {
            eV3ApplicationKeySettings.setAuthenticationRequiredForFileConfigurationData(false);
        } else {
            eV3ApplicationKeySettings.setAuthenticationRequiredForFileConfigurationData(true);
        }
        // The high nibble becomes the key-change access right; for 0x2B that is 2.
        eV3ApplicationKeySettings.appKeyChangeAccessRight = (byte)((data[0] & 240) >> 4 & 15);
        // The low nibble of the second byte is the key count, and the key type comes from the EV1
        // helper reading that same byte.
        eV3ApplicationKeySettings.setMaxNumberOfApplicationKeys((byte)(data[1] & 15));
        eV3ApplicationKeySettings.setKeyTypeOfApplicationKeys(EV1ApplicationKeySettings.getKeyTypeBaseOnKeySettingBytes(data[1]));
        // The parser always clears the ISO file identifier flag, whatever the input holds.
        eV3ApplicationKeySettings.setIsoFileIdentifierPresent(false);
        // Each trailing byte is read only when the array is long enough, so a two-byte input
        // yields only the first-byte flags, the key count and the key type.
        if (data.length >= 3) {
            eV3ApplicationKeySettings.setActiveKeySetVersion(data[2]);
        }
        // A fourth byte both turns key sets on and supplies their count.
        if (data.length >= 4) {
            eV3ApplicationKeySettings.setApplicationKeySets(true);
            eV3ApplicationKeySettings.setNumberOfKeySets(data[3]);
        }
        if (data.length >= 5) {
            eV3ApplicationKeySettings.setMaxKeySize(data[4]);
        }
        if (data.length >= 6) {
            // Only the low three bits of the sixth byte are kept as the roll access right.
            eV3ApplicationKeySettings.setRollKeysetAccessRight((byte)(data[5] & 7));
        }
        return eV3ApplicationKeySettings;
    }

    public boolean isAppDeletionWithAppMasterKey() {
        return this.appDeletionWithAppMasterKey;
    }

    public void setAppDeletionWithAppMasterKey(boolean appDeletionWithAppMasterKey) {
        this.appDeletionWithAppMasterKey = appDeletionWithAppMasterKey;
    }

    /**
     * The result is never shorter than the EV2 form and can grow by one or five bytes.
     */
    @Override
    public byte[] toByteArray() {
        byte[] settings = super.toByteArrayEV2();
        int keySettings3Present = 0;
        // any EV3 option present: flag it and append the extra settings byte
        if (this.applicationCapabilityData || this.applicationVCKeys || this.applicationKeySets || this.appDeletionWithAppMasterKey) {
            // Sets bit 0x10 of the second EV2 byte to show that the third settings byte follows.
            settings[1] = (byte)(settings[1] | 16);
            keySettings3Present = 1;
        }
        // Built every time, but written out only when key sets are on. Each int is cast to a byte,
        // so only its low eight bits survive.
        byte[] settings2 = new byte[]{(byte)this.activeKeySetVersion, (byte)this.numberOfKeySets, (byte)this.maxKeySize, this.rollKeysetAccessRight};
        // Bit layout of the third byte: 0x10 app deletion with master key, 0x04 capability data,
        // 0x02 VC keys, 0x01 key sets.
        byte keySettings3byte = 0;
        if (this.appDeletionWithAppMasterKey) {
            keySettings3byte = (byte)(0 | 16);
        }
        if (this.applicationCapabilityData) {
            keySettings3byte = (byte)(keySettings3byte | 4);
        }
        if (this.applicationVCKeys) {
            keySettings3byte = (byte)(keySettings3byte | 2);
        }
        boolean keySetsPresent = false;
        if (this.applicationKeySets) {
            keySettings3byte = (byte)(keySettings3byte | 1);
            keySetsPresent = true;
        }
        // With key sets on, the output is the EV2 bytes, then the third byte, then the four
        // key-set bytes. For example, only VC keys on gives the EV2 bytes plus a single 0x02.
        if (keySettings3Present != 0) {
            settings = keySetsPresent ? ((ByteUtils)ServiceLocator.getProvider()).concatAll(new byte[][]{settings, new byte[]{keySettings3byte}, settings2}) : ((ByteUtils)ServiceLocator.getProvider()).concatAll(new byte[][]{settings, new byte[]{keySettings3byte}});
        }
        return settings;
    }

    /**
     * Overrides the EV1 setters so callers can chain calls while keeping this Builder type and can
     * still reach the EV3-specific setters.
     */
    public static class Builder
    extends EV1ApplicationKeySettings.Builder {
        private static int charOffset = 167;
        private boolean applicationCapabilityData = false;
        private boolean applicationVCKeys = false;
        private boolean applicationKeySets = false;
        private int activeKeySetVersion = 0;
        /**
         * The default key-set count of 2 is the lowest value setNumberOfKeySets accepts.
         */
        private int numberOfKeySets = 2;
        /**
         * The default key size of 24 is the largest value setMaxKeySize accepts.
         */
        private int maxKeySize = 24;
        private byte rollKeysetAccessRight = 0;
        private boolean appDeletionWithAppMasterKey = false;

        /**
         * Returns the EV3 instance under the EV1 type; callers that need the EV3 type should call
         * buildSettings.
         */
        @Override
        public EV1ApplicationKeySettings build() {
            return this.buildSettings();
        }

        public Builder setApplicationCapabilityData(boolean applicationCapabilityData) {
            this.applicationCapabilityData = applicationCapabilityData;
            return this;
        }

        public Builder setApplicationVCKeys(boolean applicationVCKeys) {
            this.applicationVCKeys = applicationVCKeys;
            return this;
        }

        public Builder setApplicationKeySets(boolean applicationKeySets) {
            this.applicationKeySets = applicationKeySets;
            return this;
        }

        /**
         * Writes the same field as setApplicationKeySetVersion; whichever of the two is called
         * last wins.
         */
        public Builder setActiveKeySetVersion(int activeKeySetVersion) {
            this.activeKeySetVersion = activeKeySetVersion;
            return this;
        }

        public Builder setApplicationKeySetVersion(int activeKeySetVersion) {
            this.activeKeySetVersion = activeKeySetVersion;
            return this;
        }

        /**
         * Accepts 2 through 16 inclusive; any other value throws UsageException and leaves the
         * current count unchanged.
         */
        public Builder setNumberOfKeySets(int numberOfKeySets) {
            if (numberOfKeySets < 2 || numberOfKeySets > 16) {
                throw new UsageException(decodeString(false, 252, 3, 42, "").intern());
            }
            this.numberOfKeySets = numberOfKeySets;
            return this;
        }

        /**
         * Values above 24 throw UsageException and leave the stored size unchanged.
         */
        public Builder setMaxKeySize(int maxKeySize) {
            if (maxKeySize > 24) {
                throw new UsageException(decodeString(false, 254, 31, 35, "").intern());
            }
            this.maxKeySize = maxKeySize;
            return this;
        }

        public Builder setRollKeysetAccessRight(byte rollKeysetAccessRight) {
            this.rollKeysetAccessRight = rollKeysetAccessRight;
            return this;
        }

        public Builder setAppDeletionWithAppMasterKey(boolean appDeletionWithAppMasterKey) {
            this.appDeletionWithAppMasterKey = appDeletionWithAppMasterKey;
            return this;
        }

        /**
         * Each call makes a new instance, so reusing the Builder yields instances that are
         * independent of each other.
         */
        public EV3ApplicationKeySettings buildSettings() {
            EV3ApplicationKeySettings eV3ApplicationKeySettings = new EV3ApplicationKeySettings();
            eV3ApplicationKeySettings.setApplicationVCKeys(this.applicationVCKeys);
            eV3ApplicationKeySettings.setApplicationKeySets(this.applicationKeySets);
            eV3ApplicationKeySettings.setApplicationCapabilityData(this.applicationCapabilityData);
            eV3ApplicationKeySettings.setActiveKeySetVersion(this.activeKeySetVersion);
            eV3ApplicationKeySettings.setNumberOfKeySets(this.numberOfKeySets);
            eV3ApplicationKeySettings.setMaxKeySize(this.maxKeySize);
            eV3ApplicationKeySettings.setRollKeysetAccessRight(this.rollKeysetAccessRight);
            eV3ApplicationKeySettings.setAuthenticationRequiredForFileManagement(this.authenticationRequiredForFileManagement);
            // The builder's directory-configuration flag is stored as the instance's
            // file-configuration flag.
            eV3ApplicationKeySettings.setAuthenticationRequiredForFileConfigurationData(this.authenticationRequiredForDirectoryConfigurationData);
            eV3ApplicationKeySettings.setAppKeySettingsChangeable(this.appKeySettingsChangeable);
            eV3ApplicationKeySettings.setAppMasterKeyChangeable(this.appMasterKeyChangeable);
            eV3ApplicationKeySettings.setAppKeyChangeAccessRight(this.appKeyChangeAccessRight);
            eV3ApplicationKeySettings.setMaxNumberOfApplicationKeys(this.maxNumberOfApplicationKeys);
            eV3ApplicationKeySettings.setIsoFileIdentifierPresent(this.isoFileIdentifierPresent);
            eV3ApplicationKeySettings.setKeyTypeOfApplicationKeys(this.keyTypeOfApplicationKeys);
            // Of the values copied here, only this one feeds the third settings byte through the
            // field declared in this class.
            eV3ApplicationKeySettings.setAppDeletionWithAppMasterKey(this.appDeletionWithAppMasterKey);
            return eV3ApplicationKeySettings;
        }

        /**
         * Each overridden setter routes through its apply method, which calls the superclass
         * setter directly. Calling this.setX there instead would loop back into the override
         * without end.
         */
        @Override
        public EV1ApplicationKeySettings.Builder setAppKeyChangeAccessRight(byte appKeyChangeAccessRight) {
            return this.applyAppKeyChangeAccessRight(appKeyChangeAccessRight);
        }

        @Override
        public EV1ApplicationKeySettings.Builder setAppKeySettingsChangeable(boolean appKeySettingsChangeable) {
            return this.applyAppKeySettingsChangeable(appKeySettingsChangeable);
        }

        @Override
        public EV1ApplicationKeySettings.Builder setAppMasterKeyChangeable(boolean appMasterKeyChangeable) {
            return this.applyAppMasterKeyChangeable(appMasterKeyChangeable);
        }

        @Override
        public EV1ApplicationKeySettings.Builder setAuthenticationRequiredForDirectoryConfigurationData(boolean authenticationRequiredForDirectoryConfigurationData) {
            return this.applyAuthenticationRequiredForDirectoryConfigurationData(authenticationRequiredForDirectoryConfigurationData);
        }

        @Override
        public EV1ApplicationKeySettings.Builder setAuthenticationRequiredForFileManagement(boolean authenticationRequiredForFileManagement) {
            return this.applyAuthenticationRequiredForFileManagement(authenticationRequiredForFileManagement);
        }

        @Override
        public EV1ApplicationKeySettings.Builder setIsoFileIdentifierPresent(boolean isoFileIdentifierPresent) {
            return this.applyIsoFileIdentifierPresent(isoFileIdentifierPresent);
        }

        @Override
        public EV1ApplicationKeySettings.Builder setKeyTypeOfApplicationKeys(CardSession cardSession) {
            return this.applyKeyTypeOfApplicationKeys(cardSession);
        }

        @Override
        public EV1ApplicationKeySettings.Builder setMaxNumberOfApplicationKeys(int maxNumberOfApplicationKeys) {
            return this.applyMaxNumberOfApplicationKeys(maxNumberOfApplicationKeys);
        }

        /**
         * Stores the value through the EV1 setter into the inherited field that buildSettings
         * later reads, and returns this Builder.
         */
        public Builder applyAppKeyChangeAccessRight(byte appKeyChangeAccessRight) {
            super.setAppKeyChangeAccessRight(appKeyChangeAccessRight);
            return this;
        }

        public Builder applyAppKeySettingsChangeable(boolean appKeySettingsChangeable) {
            super.setAppKeySettingsChangeable(appKeySettingsChangeable);
            return this;
        }

        public Builder applyAppMasterKeyChangeable(boolean appMasterKeyChangeable) {
            super.setAppMasterKeyChangeable(appMasterKeyChangeable);
            return this;
        }

        public Builder applyAuthenticationRequiredForDirectoryConfigurationData(boolean authenticationRequiredForDirectoryConfigurationData) {
            super.setAuthenticationRequiredForDirectoryConfigurationData(authenticationRequiredForDirectoryConfigurationData);
            return this;
        }

        public Builder applyAuthenticationRequiredForFileManagement(boolean authenticationRequiredForFileManagement) {
            super.setAuthenticationRequiredForFileManagement(authenticationRequiredForFileManagement);
            return this;
        }

        public Builder applyIsoFileIdentifierPresent(boolean isoFileIdentifierPresent) {
            super.setIsoFileIdentifierPresent(isoFileIdentifierPresent);
            return this;
        }

        public Builder applyKeyTypeOfApplicationKeys(CardSession cardSession) {
            super.setKeyTypeOfApplicationKeys(cardSession);
            return this;
        }

        public Builder applyMaxNumberOfApplicationKeys(int maxNumberOfApplicationKeys) {
            super.setMaxNumberOfApplicationKeys(maxNumberOfApplicationKeys);
            return this;
        }

        // shifts each char, rotates the result left by n2 and optionally reverses it
        private static String decodeString(boolean bl, int n, int n2, int n3, String string) {
            char[] cArray = null;
            if (string != null) {
                cArray = string.toCharArray();
            }
            // The output has length n3 and is taken from the first n3 characters of the input.
            char[] cArray2 = new char[n3];
            for (int n4 = 0; n4 < n3; ++n4) {
                cArray2[n4] = (char)(cArray[n4] + n);
                cArray2[n4] = (char)(cArray2[n4] - charOffset);
            }
            // When n2 is zero or less, the characters keep their order.
            if (n2 > 0) {
                char[] cArray3 = new char[n3];
                System.arraycopy(cArray2, 0, cArray3, 0, n3);
                System.arraycopy(cArray3, 0, cArray2, n3 - n2, n2);
                System.arraycopy(cArray3, n2, cArray2, 0, n3 - n2);
            }
            if (bl) {
                char[] cArray4 = new char[n3];
                for (int i = 0; i < n3; ++i) {
                    cArray4[i] = cArray2[n3 - i - 1];
                }
                cArray2 = cArray4;
            }
            return new String(cArray2);
        }
    }

}
